/*
 * Shows a phone-and-password login screen, prefilled with the last phone saved in
 * SharePreferenceData. A tap on the login button validates both fields, then login sends them
 * through WebService; the callback forwards either the parsed User or the server message to
 * loginHandler as a Message. loginHandler saves the user fields to preferences, pushes the user to
 * UserActivity if one exists, and returns the user as JSON through setResult before finishing. The
 * forget and register links open UserRegisteredActivity for a result, and onActivityResult copies
 * a returned phone into the account field.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.User;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity {

    private EditText etAccount, etPassword;
    /**
     * Message.what codes that loginHandler switches on; the login callback puts one of these two
     * on each Message it sends.
     */
    private final byte LOGIN_SUCCESS = 0X1;
    private final byte TOAST_MSG = 0X2;
    /**
     * Request code for UserRegisteredActivity, and also the result code onActivityResult expects
     * back (0x0ee is 238).
     */
    public static final int REGISTER_CODE = 0x0ee;
    /**
     * Result code set after a successful login; the intent then carries the user as JSON under
     * "user" and "success" as true.
     */
    public static final int LOGIN_RESULT_CODE = 0x0ff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // initData must run after initView because it writes into etAccount, which stays null
        // until initView looks it up.
        initData();
    }

    private void initData() {
        String phone = SharePreferenceData.getInstance().getShareMessage("userPhone");
        // When an earlier login saved a phone, focus moves straight to the password field.
        if (!TextUtils.isEmpty(phone)) {
            etAccount.setText(phone);
            etPassword.requestFocus();
        }
    }

    private void initView() {
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        // Each lookup is null-checked before a listener is attached; etAccount and etPassword are
        // not checked, and onClick and initData use them directly.
        if (ivReturn != null) {
            ivReturn.setOnClickListener(this);
        }

        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        Button bLogin = (Button) findViewById(R.id.b_login);
        if (bLogin != null) {
            bLogin.setOnClickListener(this);
        }
        TextView tvForget = (TextView) findViewById(R.id.tv_forget);
        TextView tvRegister = (TextView) findViewById(R.id.tv_register);
        if (tvForget != null && tvRegister != null) {
            tvForget.setOnClickListener(this);
            tvRegister.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_forget:
                // Forgot-password reuses the registration screen, marked by the "forget" extra and
                // the same request code, so both paths end in onActivityResult.
                Intent intent = new Intent();
                intent.setClass(this, UserRegisteredActivity.class);
                intent.putExtra("forget", true);
                startActivityForResult(intent, REGISTER_CODE);
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(this, UserRegisteredActivity.class), REGISTER_CODE);
                break;
            case R.id.b_login:
                String account = etAccount.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    T.showShort("请输入用户名");
                    etAccount.requestFocus();
                    break;
                }
                String password = etPassword.getText().toString();
                // Rejects an empty password or one under four characters: "abc" fails, "abcd"
                // passes. Nothing else about the password is checked here.
                if (TextUtils.isEmpty(password) || password.length() < 4) {
                    T.showShort("密码太短");
                    etPassword.requestFocus();
                    break;
                }
                //登录
                login(account, password);
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void login(String account, String password) {
        // The loading dialog is dismissed only in the callback's one-argument success method.
        showLoading("正在登陆...");

        // The account text is sent to the server under the key "phone".
        Map<String, Object> param = new HashMap<>();
        param.put("phone", account);
        param.put("password", password);

        // The callback does no view work itself; it hands results to loginHandler, so toasts and
        // preference writes run on the handler's thread whatever thread WebService calls back on.
        WebService.doRequest(1, WebInterface.USER_LOGIN, param, new CallBack() {
            @Override
            public void success(int code, String message, String responseMessage) {
                // Only code 200 is parsed as a User; any other code shows message as a
                // toast.
                if (code == 200) {
                    User user = new Gson().fromJson(responseMessage, User.class);

                    Message msg = Message.obtain();
                    msg.obj = user;
                    msg.what = LOGIN_SUCCESS;
                    loginHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = message;
                    msg.what = TOAST_MSG;
                    loginHandler.sendMessage(msg);
                }
            }

            @Override
            public void error(String responseMessage) {

            }

            @Override
            public void success(String string) {
                hideLoading();
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's Looper and handles messages there.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOGIN_SUCCESS:
                    User user = (User) msg.obj;

                    // "userPhone" is the key initData reads back to prefill the account field on
                    // the next visit.
                    SharePreferenceData.getInstance().addShareData("userId", user.getUserId().toString());
                    SharePreferenceData.getInstance().addShareData("nickname", user.getNickname());
                    SharePreferenceData.getInstance().addShareData("portrait", user.getPortraitUri());
                    SharePreferenceData.getInstance().addShareData("userPhone", user.getPhone().toString());

                    T.showShort("登录成功");

                    // UserActivity is reached through its static instance, which is null when no
                    // such screen exists, so the update is skipped then.
                    if (UserActivity.getInstance() != null) {
                        UserActivity.getInstance().setUser(user);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("user", new Gson().toJson(user));
                    intent.putExtra("success", true);
                    setResult(LOGIN_RESULT_CODE, intent);
                    finish();
                    break;
                case TOAST_MSG:
                    String message = msg.obj.toString();
                    T.showShort(message);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose code equals REGISTER_CODE fills the account; the phone is read from
        // the "phone" extra.
        if (resultCode == REGISTER_CODE) {
            String phone = data.getStringExtra("phone");
            etAccount.setText(phone);
        }
    }
}
