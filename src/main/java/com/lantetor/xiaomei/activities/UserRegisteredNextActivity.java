/*
 * Second step of registration or password reset. The token extra from UserRegisteredActivity is
 * parsed into TokenCode for the phone and a check token; doComplete validates the two password
 * fields and sends either a registration or a password-change request. On success the handler
 * shows a toast and returns UserRegisteredActivity.REGISTER_CODE, which makes the first screen
 * close as well.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册第二步（设置密码）界面
 * 
 * 
 */
public class UserRegisteredNextActivity extends BaseActivity {
	/**
	 * 注册成功
	 */
	private final byte SUCCESS = 2;

	/**
	 * Shows the server's message when a request does not return 200.
	 */
	private final byte TOAST_MSG = 1;

	/* widget */
	EditText etPassword;
	EditText etPasswordCheck;
	private boolean typeForget;

	@SuppressLint("HandlerLeak")
	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case TOAST_MSG:
				T.showShort(msg.obj.toString());
				break;
			case SUCCESS:
				if (typeForget) {
					T.showShort(getString(R.string.change_success));
				} else {
					T.showShort(getString(R.string.register_success));
				}
				// UserRegisteredActivity.REGISTER_CODE is the result code the previous screen checks
				// before finishing itself.
				UserRegisteredNextActivity.this.setResult(UserRegisteredActivity.REGISTER_CODE, new Intent());
				UserRegisteredNextActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	private String phone;
	/**
	 * Result of TokenCode.toMD5(), sent as "checkToken" with both request types.
	 */
	private String md5Token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_next);

		initView();
		initData();
	}

	private void initData() {
		typeForget = getIntent().getBooleanExtra("forget", false);
		String token = getIntent().getStringExtra("token");
		// The token string is the data returned by the code check, read here as JSON.
		TokenCode codeBean = new Gson().fromJson(token, TokenCode.class);
		phone = codeBean.phone;
		md5Token = codeBean.toMD5();

	}

	private void initView() {

		ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPasswordCheck = (EditText) findViewById(R.id.et_sure_password);
		Button bComplete = (Button) findViewById(R.id.b_complete);
		// Listeners are set only on views the layout provides.
		if (ivReturn != null) {
			ivReturn.setOnClickListener(this);
		}
		if (bComplete != null) {
			bComplete.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.b_complete:
			hideSoftInput(v);
			doComplete();
			break;

		default:
			break;
		}
	}

	private void doComplete() {
		String password = etPassword.getText().toString().trim();
		String passwordCheck = etPasswordCheck.getText().toString().trim();
		// The password is trimmed first, so "abc " counts as 3 characters and is refused while
		// "abcd" passes.
		if (password.length() < 4) {
			T.showShort("密码过短");
			etPassword.requestFocus();
			return;
		}

		// The confirmation is compared after trimming too, so trailing spaces alone do not cause a
		// mismatch.
		if (!password.equals(passwordCheck)) {
			T.showShort("两次输入不一致");
			return;
		}
		showLoading();
		Map<String, Object> params = new HashMap<String, Object>();
		WebInterface wi;
		params.put("checkToken", md5Token);
		// Reset sends only the new password with the check token; registration also sends the
		// phone. In both cases phone is also the last doRequest argument.
		if (typeForget) {
			wi = WebInterface.FORGET_PWD;
			params.put("newPassword", password);
		} else {
			wi = WebInterface.REGISTER;
			params.put("phone", phone);
			params.put("password", password);
		}
		WebService.doRequest(1, wi, params, new CallBack() {
			@Override
			public void success(int resultCode, String message, String data) {
				if (resultCode == 200) {
					registerHandler.sendEmptyMessage(SUCCESS);
				} else {
					Message msg = Message.obtain();
					msg.obj = message;
					msg.what = TOAST_MSG;
					registerHandler.sendMessage(msg);
				}
			}

			@Override
			public void error(String msg) {
			}

			@Override
			public void success(String json) {
				hideLoading();
			}
		}, phone);
	}
}
