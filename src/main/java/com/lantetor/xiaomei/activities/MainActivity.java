/*
 * Hosts the main tabs. The bottom panel reports a click as bit flags, each mapped to a fragment
 * tag from string resources, and setTabSelection swaps the fragment in fragment_content. A switch
 * detaches the fragment named by currFragTag and attaches or adds the target. It commits only when
 * the transaction holds an operation, and only then updates currFragTag. With language "en" the
 * bottom panel is hidden and a user icon opens the user screen; on API 23 and up the overlay
 * permission is requested.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.base.BaseFragment;
import com.lantetor.xiaomei.tools.BottomControlPanel;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UpdateVersion;

public class MainActivity extends BaseActivity implements BottomControlPanel.BottomPanelCallback {
	private BottomControlPanel bottomControl = null;
	/**
	 * This is static and reset to "" in onStop, so another MainActivity started meanwhile begins
	 * with no current fragment. onRestart takes up the shown tab's tag again.
	 */
	public static String currFragTag = "";
	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;
	private ImageView ivUser;
	/**
	 * Request code for the overlay settings screen, matched in onActivityResult.
	 */
	private final int ROOT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusBarNull();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initView runs first because initData uses bottomControl.
		initView();
		initData();
		initFloat();
		new UpdateVersion(this).update();
	}

	private void initFloat() {
		// Greater than LOLLIPOP_MR1 means API 23 and up, where canDrawOverlays exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, ROOT);
			}
		}
	}

	private void initView() {
		bottomControl = (BottomControlPanel) findViewById(R.id.bottom_layout);
		ivUser = (ImageView) findViewById(R.id.iv_user);
		registerBtn(ivUser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a language change made on another screen applies on return.
		if (!TextUtils.isEmpty(CommonData.language) && CommonData.language.equals("en")) {
			bottomControl.setVisibility(View.GONE);
			ivUser.setVisibility(View.VISIBLE);
		} else {
			bottomControl.setVisibility(View.VISIBLE);
			ivUser.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_user) {
			startActivity(this, UserActivity.class);
		}
	}

	private void initData() {
		bottomControl.setBottomCallback(this);
		bottomControl.initBottomPanel();

		fragmentManager = getFragmentManager();

		String defaultTag = T.getStringById(R.string.home_page);
		setDefaultFirstFragment(defaultTag);
	}


	@Override
	public void onBottomPanelClick(int flags) {
		String fragmentTag = "";

		// Lower bits are tested first, so when several bits are set the lowest wins: flags 6
		// selects the destination tab. Flags with none of bits 1, 2, 4 or 8 leave the tag empty.
		if ((flags & 1) != 0) {
			fragmentTag = T.getStringById(R.string.home_page);
		} else if ((flags & 2) != 0) {
			fragmentTag = T.getStringById(R.string.destination);
		} else if ((flags & 4) != 0) {
			fragmentTag = T.getStringById(R.string.travel_customize);
		} else if ((flags & 8) != 0) {
			fragmentTag = T.getStringById(R.string.user);
		}

		setTabSelection(fragmentTag);
	}


	private void setDefaultFirstFragment(String defaultTag) {
		setTabSelection(defaultTag);
		bottomControl.defaultBtnChecked();
	}


	private void commitTransactions(String tag) {
		// A transaction with no operations is dropped without a commit, and currFragTag keeps its
		// old value.
		if (fragmentTransaction == null || fragmentTransaction.isEmpty()) {
			return;
		}
		fragmentTransaction.commit();
		currFragTag = tag;
		// Cleared after the commit so the next ensureTransaction call begins a new transaction.
		fragmentTransaction = null;
	}

	/**
	 * Reuses the pending transaction if there is one. Only a transaction created here gets the
	 * fade transition.
	 */
	private FragmentTransaction ensureTransaction() {
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return fragmentTransaction;
	}

	/**
	 * A detached fragment is reattached. One never added is added under its tag, so
	 * findFragmentByTag finds it later. One already shown adds nothing to the transaction.
	 */
	private void attachFragment(int layout, Fragment f, String tag) {
		if (null != f) {
			if (f.isDetached()) {
				ensureTransaction();
				fragmentTransaction.attach(f);
			} else if (!f.isAdded()) {
				ensureTransaction();
				fragmentTransaction.add(layout, f, tag);
			}
		}
	}

	/**
	 * Returns the fragment registered under tag, or a fresh one from BaseFragment.newInstance that
	 * is not yet added.
	 */
	private Fragment getFragment(String tag) {
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = BaseFragment.newInstance(tag);
		}
		return fragment;
	}

	private void detachFragment(Fragment f) {
		if (null != f && !f.isDetached()) {
			ensureTransaction();
			fragmentTransaction.detach(f);
		}
	}

	private void switchFragment(String tag) {
		// The tab already shown is neither detached nor attached, so nothing is committed.
		if (currFragTag != null && !currFragTag.equals("") && !currFragTag.equals(tag)) {
			Fragment currF = getFragment(currFragTag);
			detachFragment(currF);
		}
		Fragment targetF = getFragment(tag);
		attachFragment(R.id.fragment_content, targetF, tag);
		commitTransactions(tag);
	}

	@SuppressLint("CommitTransaction")
	public void setTabSelection(String tag) {
		// Starts a fresh transaction on each call, replacing any uncommitted one; the helper
		// methods reuse it through ensureTransaction.
		fragmentTransaction = fragmentManager.beginTransaction();
		switchFragment(tag);
	}

	@Override
	protected void onStop() {
		super.onStop();
		currFragTag = "";
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back on this screen, the next tab selection detaches the tab it shows.
		currFragTag = fragmentManager.findFragmentById(R.id.fragment_content).getTag();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to the exit check only while HomeStatus reports no playback; otherwise the
		// key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !HomeStatus.getInstance().isPlaying()) {
			return doExit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private long timeToExit = 0;

	private boolean doExit() {
		// The first press records the time and shows a hint; a press less than 2000 ms later ends
		// the process. Presses at 0 and 1500 ms exit. Presses at 0 and 2500 ms only restart the
		// timer.
		if (System.currentTimeMillis() - timeToExit < 2000) {
			onDestroy();
			System.exit(0);
		} else {
			T.showShort(getString(R.string.click_exit));
			timeToExit = System.currentTimeMillis();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the overlay settings screen closes, a hint is shown if the permission is still not
		// granted.
		if (requestCode == ROOT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				T.showShort(getString(R.string.root_error));
			}
		}
	}
}
