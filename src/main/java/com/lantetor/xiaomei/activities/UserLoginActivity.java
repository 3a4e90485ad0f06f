/*
 * Logs a user in by phone number and one-time code. getCode asks the server for a code and, on
 * success, keeps the returned TokenCode and starts a 60-second countdown. loginOrRegister needs
 * that TokenCode: it fills in the typed code and sends the toMD5 value together with the phone, so
 * it does nothing until a getCode call has succeeded. The countdown runs on a background executor
 * and changes the views only by posting COUNT_DOWN and COUNT_OVER messages to userHandler. A
 * successful login saves the user's fields in SharePreferenceData and closes the screen.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.User;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 登录界面
 */

public class UserLoginActivity extends BaseActivity implements View.OnFocusChangeListener {

    public static final int REGISTER_CODE = 238;

    private TextView tvGetCode, tvLogin;
    private EditText etCode, etPhone;
    private ImageView linePhone, lineCode;
    private LinearLayout llLogo;

    /**
     * Non-null only while a countdown is running; startTimer relies on this to avoid starting a
     * second countdown.
     */
    private ScheduledExecutorService executorService;
    private static final int COUNT_DOWN = 0x01;
    private static final int COUNT_OVER = 0x02;
    private final int CAPTCHA_LIMIT = 60; //倒数的时间限制

    /**
     * Seconds left before a new code may be requested. It is decremented on the executor thread,
     * read by the handler on the main thread, and reset to CAPTCHA_LIMIT by cancelTimer.
     */
    private int captchaCount = CAPTCHA_LIMIT;

    private String phoneNumber;
    /**
     * Set only by a successful GET_CODE reply and needed by loginOrRegister to build the login
     * token.
     */
    private TokenCode tokenCode;

    @SuppressLint("HandlerLeak")
    Handler userHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN:
                    // For example, when captchaCount is 59 the label reads "59" followed by the
                    // send_after string, and the button is not clickable.
                    StringBuffer content = new StringBuffer();
                    content.append(captchaCount);
                    content.append(getString(R.string.send_after));
                    tvGetCode.setText(content.toString());
                    tvGetCode.setClickable(false);
                    break;
                case COUNT_OVER:
                    tvGetCode.setText(getString(R.string.get_code));
                    tvGetCode.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        initView();
        initData();
    }

    private void initView() {
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        etCode = (EditText) findViewById(R.id.et_code);
        etPhone = (EditText) findViewById(R.id.et_phone);
        linePhone = (ImageView) findViewById(R.id.line_phone);
        lineCode = (ImageView) findViewById(R.id.line_code);
        llLogo = (LinearLayout) findViewById(R.id.ll_logo);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        registerBtn(tvLogin, tvGetCode, ivReturn);
        etPhone.setOnFocusChangeListener(this);
        etCode.setOnFocusChangeListener(this);
    }

    private void initData() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // This only changes how the button looks: more than 8 characters (for example 9
                // digits) marks it as selected and blue. getCode itself checks only that the field
                // is not empty.
                if (!TextUtils.isEmpty(text) && text.length() > 8) {
                    tvGetCode.setSelected(true);
                    tvGetCode.setTextColor(T.getColorById(R.color.text3399ff));
                } else {
                    tvGetCode.setSelected(false);
                    tvGetCode.setTextColor(T.getColorById(R.color.text_cdcccc));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_return) {
            finish();
        } else if (id == R.id.tv_get_code) {
            getCode();
        } else if (id == R.id.tv_login) {
            loginOrRegister();
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            T.showShort(getString(R.string.phone_empty));
            return;
        }
        // Spaces are removed, so the number sent here and later in loginOrRegister is the stripped
        // form of what was typed.
        phoneNumber = etPhone.getText().toString().replace(" ", "");
        tvLogin.setSelected(true);
        WebService.doRequest(0, WebInterface.GET_CODE, null, new HandlerCallBack() {
            @Override
            public void success(String data) {

            }

            @Override
            public void success(int mark, String msg, String data) {
                // 200 means the code was sent and the reply data is parsed as a TokenCode. 208
                // shows a phone error. Any other mark is ignored silently.
                if (mark == 200) {
                    tokenCode = new Gson().fromJson(data, TokenCode.class);
                    toast(getString(R.string.send_code_success));
                    // If a countdown is already running, startTimer keeps it and does not restart
                    // it.
                    startTimer();
                    tvLogin.setText(getString(R.string.login));
                } else if (mark == 208) {
                    toast(getString(R.string.phone_error));
                }
            }

            @Override
            public void error(String msg) {
                toast(getString(R.string.get_code_failure));
            }
        }, phoneNumber);
    }


    /**
     * 如果用户账号已存在，则登录，否则注册
     */
    private void loginOrRegister() {
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            toast(getString(R.string.code_empty));
            return;
        }
        // With no TokenCode from a successful getCode, pressing login does nothing and shows no
        // message.
        if (tokenCode == null)
            return;
        Map<String, Object> param = new HashMap<>(5);
        // The typed code, with spaces removed, is stored in the TokenCode before hashing, so the
        // token depends on both the server's reply and the user's input.
        tokenCode.code = code.replace(" ", "");
        String token = tokenCode.toMD5();
        param.put("phone", phoneNumber);
        param.put("token", token);

        WebService.doRequest(1, WebInterface.LOGIN_OR_REGISTER, param, new CallBack() {
            @Override
            public void success(String data) {

            }

            @Override
            public void success(int mark, String msg, String data) {
                T.log(String.valueOf(data));
                if (mark == 200) {
                    User user = new Gson().fromJson(data, User.class);
                    // The whole user is saved as JSON under "userObj", and selected fields are
                    // also saved under their own keys. getUserId and getPhone are converted with
                    // toString, so a missing value fails here.
                    SharePreferenceData.getInstance().addShareData("userObj", new Gson().toJson(user));

                    SharePreferenceData.getInstance().addShareData("userId", user.getUserId().toString());
                    SharePreferenceData.getInstance().addShareData("nickname", user.getNickname());
                    SharePreferenceData.getInstance().addShareData("portrait", user.getPortraitUri());
                    SharePreferenceData.getInstance().addShareData("userPhone", user.getPhone().toString());

                    toast(getString(R.string.login_success));
                    // Wrapped in runOnUiThread so the coupon check and keyboard hiding run on the
                    // main thread, whatever thread this callback runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Coupon.getInstance().checkCoupon(null);
                            hideSoftInput(etCode);
                        }
                    });
                    finish();
                } else
                    toast(getString(R.string.login_failure));
            }

            @Override
            public void error(String msg) {
                toast(getString(R.string.login_failure));
            }
        });
    }


    /**
     * 开启定时器
     */
    private void startTimer() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            // The first tick runs at once, then one runs every 1000 ms. Starting from 60, the
            // first 60 ticks count down to 0. The 61st tick, about 60 seconds in, sends COUNT_OVER
            // and stops the timer.
            executorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (captchaCount > 0) {
                        captchaCount--;
                        userHandler.sendEmptyMessage(COUNT_DOWN);
                    } else {
                        userHandler.sendEmptyMessage(COUNT_OVER);
                        // Called on the executor's own thread. shutdown lets the current tick
                        // finish and prevents later ticks.
                        cancelTimer();
                    }
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 关闭定时器
     */
    private void cancelTimer() {
        // Resetting the count here lets the next successful getCode start again from the full 60
        // seconds.
        captchaCount = CAPTCHA_LIMIT;
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Whichever field gains focus gets its underline selected, and the other underline is
        // deselected. The logo is hidden while a field has focus, and shown again when one loses
        // it.
        if (hasFocus) {
            linePhone.setSelected(v.getId() == R.id.et_phone);
            lineCode.setSelected(!linePhone.isSelected());
            llLogo.setVisibility(View.GONE);
        } else {
            llLogo.setVisibility(View.VISIBLE);
        }
    }
}
