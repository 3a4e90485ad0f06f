/*
 * Collects feedback text and a contact, lets the user append preset template phrases from a popup,
 * and submits both to the server. The template popup must be opened before a template click is
 * handled, because settingSimplePop stores the popup and the four template views that
 * clickTextView reads. A submit first passes local checks on both fields, and a server success is
 * relayed through handler to show a toast.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UntilPopWindow;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * 提意见的activity
 */
public class OpinionActivity extends BaseActivity {
	/* 弹出层 */
	PopupWindow pop;
	/* 意见框 */
	EditText etContact, etOpinion;
	ImageView ivReturn;
	TextView settingSimple, tvSubmit, tv01, tv02, tv03, tv04;
	/* 提交给后台的字符串 */
	String sendStr;
	/* 弹出层的textView */
	TextView[] textViews = { tv01, tv02, tv03, tv04 };

	/**
	 * onCreate方法，创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.iv_return);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		etOpinion = (EditText) findViewById(R.id.et_opinion);
		etContact = (EditText) findViewById(R.id.et_contact);
		settingSimple = (TextView) findViewById(R.id.tv_setting_simple);

		registerBtn(settingSimple, ivReturn, tvSubmit);
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:// 返回
			finish();
			break;
		case R.id.tv_setting_simple:// 使用模板
			settingSimplePop();
			break;
		case R.id.tv_submit:// 提交建议
			submitOpinion();
			break;
		case R.id.tv_01:// 点击模板0
			clickTextView(0);
			break;
		case R.id.tv_02:// 点击模板1
			clickTextView(1);
			break;
		case R.id.tv_03:// 点击模板2
			clickTextView(2);
			break;
		case R.id.tv_04:// 点击模板3
			clickTextView(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击模板时的方法
	 * 
	 * @param i 模板序号
	 */
	private void clickTextView(int i) {
		// Appends the chosen template and a comma to what is already typed, so picks accumulate:
		// with "Slow" typed, choosing "Crashes" gives "SlowCrashes,".
		sendStr = etOpinion.getText().toString() + textViews[i].getText().toString() + ",";
		etOpinion.setText(sendStr);
		pop.dismiss();
	}

	/**
	 * 点击弹出模板
	 */
	private void settingSimplePop() {
		// Order must match textViews and the indices used in onClick, so tv_01 lands in slot 0 and
		// tv_04 in slot 3.
		Integer[] ids = { R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04 };
		View viewSetting = UntilPopWindow.getBasePopWindow(settingSimple, this);
		// The helper hands the popup back through the view's tag; it is kept so clickTextView can
		// close it after a pick.
		pop = (PopupWindow) viewSetting.getTag();
		for (int i = 0; i < ids.length; i++) {
			textViews[i] = (TextView) viewSetting.findViewById(ids[i]);
			textViews[i].setOnClickListener(this);
		}
	}

	/**
	 * 点击提交建议
	 */
	private void submitOpinion() {
		sendStr = etOpinion.getText().toString();
		String contact = etContact.getText().toString();
		// Checks run in order: empty feedback is reported first, and only then must the contact be
		// a mobile number or an email address; a contact such as "abc" fails both tests and no
		// request is sent.
		if (TextUtils.isEmpty(sendStr)) {
			T.showShort(getString(R.string.put_content));
		} else if (!UtilPublic.isMobileNO(contact) && !UtilPublic.isEmail(contact)) {
			T.showShort(getString(R.string.contact_error));
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("feedbackContent", sendStr);
			map.put("personInfo", contact);
			// Only the three-argument success reports back; it posts message 1 so the toast is
			// shown from the handler.
			WebService.doRequest(1, WebInterface.SUBMIT_OPINION, map, new CallBack() {
				@Override
				public void success(String data) {
				}

				@Override
				public void error(String data) {
				}

				@Override
				public void success(int code, String msg, String data) {
					handler.sendEmptyMessage(1);
				}
			});
		}
	}

	/**
	 * Shows the success toast for any message it receives, whatever its what value.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			T.showShort(getString(R.string.comment_success));
		};
	};
}
