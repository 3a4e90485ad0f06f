/*
 * A bottom navigation bar of four ImageText buttons that reports which one was tapped. After
 * inflation the buttons are looked up by id and kept in a list. initBottomPanel must then be
 * called to set their icons and labels and to attach this panel as click listener. A click resets
 * all four buttons and marks the tapped one checked and non-clickable, so it can't fire again. Its
 * bit-flag type from ConstantUtil then goes to the registered callback. When the layout changes,
 * spare width is spread as left margins before the second and third buttons.
 */
package com.lantetor.xiaomei.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lantetor.xiaomei.R;

import java.util.ArrayList;
import java.util.List;

public class BottomControlPanel extends LinearLayout implements View.OnClickListener {

	private ImageText mHomeBtn = null;
	private ImageText mDestinationBtn = null;
	private ImageText mTravelBtn = null;
	private ImageText mUserBtn = null;

	/**
	 * Applied as the whole panel's background once inflation finishes.
	 */
	private int SELECT_BACKGROUND_COLOR = Color.rgb(255, 255, 255);

	private BottomPanelCallback mBottomCallback = null;

	private  List<ImageText> viewList = new ArrayList<>();
	
	public BottomControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHomeBtn = (ImageText) findViewById(R.id.btn_home_page);
		mDestinationBtn = (ImageText) findViewById(R.id.btn_destination);
		mTravelBtn = (ImageText) findViewById(R.id.btn_travel);
		mUserBtn = (ImageText) findViewById(R.id.btn_user);
		setBackgroundColor(SELECT_BACKGROUND_COLOR);

		// List order fixes positions: index 1 and 2 are the destination and travel buttons whose
		// margins layoutItems sets.
		viewList.add(mHomeBtn);
		viewList.add(mDestinationBtn);
		viewList.add(mTravelBtn);
		viewList.add(mUserBtn);
	}
	
	public void initBottomPanel() {
		if (mHomeBtn != null) {
			mHomeBtn.setImage(R.mipmap.ic_home_page);
			mHomeBtn.setText(T.getStringById(R.string.home_page));
		}
		
		if (mDestinationBtn != null) {
			mDestinationBtn.setImage(R.mipmap.ic_home_destination);
			mDestinationBtn.setText(T.getStringById(R.string.destination));
		}
		
		if (mTravelBtn != null) {
			mTravelBtn.setImage(R.mipmap.ic_travel_customize);
			mTravelBtn.setText(T.getStringById(R.string.travel_customize));
		}
		
		if (mUserBtn != null) {
			mUserBtn.setImage(R.mipmap.ic_user);
			mUserBtn.setText(T.getStringById(R.string.user));
		}
		
		setBtnListener();
	}
	
	/**
	 * Every direct child gets this panel as its click listener, so onClick tells the source apart
	 * by view id.
	 */
	private void setBtnListener() {
		int count = this.getChildCount();
		for(int i = 0; i < count; i++) {
			View childView = this.getChildAt(i);
			if(childView != null) {
				childView.setOnClickListener(this);
			}
		}
	}
	
	public void setBottomCallback(BottomPanelCallback cb) {
		mBottomCallback = cb;
	}

	@Override
	public void onClick(View v) {
		// Stays -1 if the id matches no button; the callback is still invoked with -1 in that
		// case.
		byte type = -1;
		// Restores the default image and text on all buttons before the tapped one is marked, so
		// only one looks checked.
		initBottomPanel();
		mHomeBtn.setClickable(true);
		mTravelBtn.setClickable(true);
		mDestinationBtn.setClickable(true);
		mUserBtn.setClickable(true);
		switch (v.getId()) {
		case R.id.btn_home_page:
			type = ConstantUtil.BTN_HOME_PAGE;
			mHomeBtn.setChecked(type);
			mHomeBtn.setClickable(false);
			break;
		case R.id.btn_destination:
			type = ConstantUtil.BTN_DESTINATION;
			mDestinationBtn.setChecked(type);
			mDestinationBtn.setClickable(false);
			break;
		case R.id.btn_travel:
			type = ConstantUtil.BTN_TRAVEL;
			mTravelBtn.setChecked(type);
			mTravelBtn.setClickable(false);
			break;
		case R.id.btn_user:
			type = ConstantUtil.BTN_USER;
			mUserBtn.setChecked(type);
			mUserBtn.setClickable(false);
			break;
		default:
			break;
		}
		
		if(mBottomCallback != null)
			mBottomCallback.onBottomPanelClick(type);
	}

    /**
     * Marks home as the initial selection without notifying the callback.
     */
    public void defaultBtnChecked() {
        if (mHomeBtn != null) {
            mHomeBtn.setChecked(ConstantUtil.BTN_HOME_PAGE);
            mHomeBtn.setClickable(false);
        }
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The setLayoutParams calls in layoutItems request a new layout pass; this check skips the
		// margin work when the panel's bounds stay the same.
		if (changed) {
			layoutItems(l, t, r, b);
		}
	}

	// 将剩余宽度平均分配为第二、三个按钮的左边距
	private void layoutItems(int l, int t, int r, int b) {

		int cCount = getChildCount();
		if (cCount == 0)
			return;
		int cWidth = 0;
		int width = r - l;
		int padLeft = getPaddingLeft();
		int padRight = getPaddingRight();
		for (int i = 0; i < cCount; i++) {

			View childView = getChildAt(i);

			cWidth += childView.getWidth();

		}
		// Example: width 1080, four children 200 wide each (800), padding 20 + 20 gives (1080 -
		// 800 - 40) / 3 = 80 px per gap; integer division drops any remainder.
		int space = (width - cWidth - padLeft - padRight) / (cCount - 1);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewList.get(1).getLayoutParams();
		params.leftMargin = space;
		viewList.get(1).setLayoutParams(params);
		LinearLayout.LayoutParams paramsT = (LinearLayout.LayoutParams) viewList.get(2).getLayoutParams();
		paramsT.leftMargin = space;
		viewList.get(2).setLayoutParams(paramsT);

	}

	public interface BottomPanelCallback {
		public void onBottomPanelClick(int type);
	}
}
