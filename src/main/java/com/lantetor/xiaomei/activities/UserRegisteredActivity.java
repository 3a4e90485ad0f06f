/*
 * Runs the first step of registering or resetting a password: the user enters a phone number, asks
 * for a verification code, and submits it for checking. Request results are turned into message
 * codes for registerHandler, which updates the screen and chains the next step, such as
 * PHONE_NOT_USED leading to the code request. The resend countdown lives in the static fields rest
 * and verificationCodeDown, so a reopened screen can resume it. A passed code check hands the
 * server data to UserRegisteredNextActivity, and that screen's success result is forwarded to the
 * caller with the phone number.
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

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.Validate;
import com.lantetor.xiaomei.tools.XMDialog;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户注册界面
 *
 */
public class UserRegisteredActivity extends BaseActivity {

    /**
     * 发送成功
     */
    private final byte SEND_SUCCESS = 1;
    /**
     * 比对结果成功
     */
    private final byte CHECK_SUCCESS = 2;
    /**
     * 验证码剩余时间
     */
    private final byte COUNT_DOWN = 3;
    /**
     * 验证码剩余时间为0s
     */
    private final byte COUNT_OVER = 4;
    /**
     * 这个电话号码已经被使用
     */
    private final byte PHONE_USED = 5;

    /**
     * The number is not registered yet, so the handler goes on to request the verification code.
     */
    private final byte PHONE_NOT_USED = 6;

    /** 倒计时总时间60s */
    private static final byte TOTAL_TIME = 60;
    /** 倒计时剩余秒数 */
    private static byte rest;
    /**
     * Static so the countdown outlives this activity; it is null whenever no countdown runs, which
     * countDown checks and cancelTimer restores.
     */
    private static Timer verificationCodeDown;

    /** 设置密码界面的请求码 */
    static final int REGISTER_CODE = 16;

    /** 简单的提示 */
    private final byte TOAST_MSG = 0;

    /**
     * Bound to the thread that constructs the activity, so posting here moves the work of request
     * and timer callbacks onto that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TOAST_MSG:
                    T.showShort(msg.obj.toString());
                    break;
                case SEND_SUCCESS: {
                    T.showShort(getString(R.string.send_code_success));
                    etVerCode.requestFocus();
                    countDown();
                    break;
                }
                case CHECK_SUCCESS:
                    checkSuccess(msg.obj.toString());
                    break;
                case COUNT_DOWN: {
                    // rest is read when the message is handled; after the first tick it is 59, so
                    // the button shows 59 followed by the send_after text and stays unclickable
                    // until COUNT_OVER.
                    String wait = rest + getString(R.string.send_after);
                    bGetCode.setText(wait);
                    bGetCode.setClickable(false);
                    break;
                }
                case COUNT_OVER: {
                    String wait = getString(R.string.get_code);
                    bGetCode.setText(wait);
                    bGetCode.setClickable(true);
                    break;
                }
                case PHONE_USED:
                    // Any non-200 answer from the phone-use check lands here and offers the reset
                    // path instead.
                    showForgetPwd();
                    break;
                case PHONE_NOT_USED:
                    getVerificationCode();
                    break;

                default:
                    break;
            }
        }
    };

    /* widget */
    ImageView ivReturn;
    EditText etPhone;
    EditText etVerCode;

    Button bGetCode;
    Button bNext;
    /**
     * True in reset mode, from the "forget" extra or after the dialog in showForgetPwd; it skips
     * the phone-use check and is passed to the next screen.
     */
    private boolean typeForget;

    /**
     * Ticks once a second, with the first tick at once: each tick lowers rest and posts
     * COUNT_DOWN, and the tick that finds rest at 0 posts COUNT_OVER and stops the timer. Starting
     * at 60, the ticks at 0 to 59 s show 59 down to 0, and the tick at 60 s re-enables the button.
     */
    private void countDown() {
        // A running timer is kept rather than doubled, so a second request does not speed up the
        // ticks; resetting rest still restarts the count.
        if (verificationCodeDown == null) {
            verificationCodeDown = new Timer();
            verificationCodeDown.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (rest > 0) {
                        rest--;
                        registerHandler.sendEmptyMessage(COUNT_DOWN);
                    } else {
                        registerHandler.sendEmptyMessage(COUNT_OVER);
                        cancelTimer();
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);

        initView();
        initData();
    }

    private void initData() {
        typeForget = getIntent().getBooleanExtra("forget", false);
        // 倒计时尚未结束时继续倒计时
        if (rest != TOTAL_TIME && rest != 0) {
            // onDestroy stops the timer but keeps rest, so a screen reopened with 37 seconds left
            // continues from there; 60 (set on click, no tick yet) and 0 (finished or never
            // started) are skipped.
            countDown();
        }

    }

    private void initView() {
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        etPhone = (EditText) findViewById(R.id.et_phone_number);
        etVerCode = (EditText) findViewById(R.id.et_password);
        bGetCode = (Button) findViewById(R.id.bt_get_code);
        bNext = (Button) findViewById(R.id.bt_next);

        ivReturn.setOnClickListener(this);
        bNext.setOnClickListener(this);
        bGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.bt_get_code:
                hideSoftInput(v);
                // Set before the request so the countdown starts from the full 60 seconds once
                // SEND_SUCCESS arrives.
                rest = TOTAL_TIME;
                // A reset needs an existing account, so the phone-use check is made only when
                // registering.
                if (typeForget) {
                    getVerificationCode();
                } else {
                    checkPhoneUse();
                }
                break;
            case R.id.bt_next:
                hideSoftInput(v);
                goNext();
                break;

            default:
                break;
        }
    }

    /**
     * 点击下一步时验证验证码的正确性
     *
     */
    private void goNext() {
        String code = etVerCode.getText().toString();

        // Only the length is checked here: anything but exactly 6 characters shows code_error and
        // sends nothing.
        if (code.length() != 6) {
            T.showShort(getString(R.string.code_error));
            return;
        }
        showLoading(getString(R.string.loading));
        String phone = etPhone.getText().toString();
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the code goes in params; the phone number is passed as the last doRequest argument.
        params.put("verificationCode", code);
        WebService.doRequest(1, WebInterface.CHECK_CODE, params, new CallBack() {
            @Override
            public void success(int resultCode, String message, String data) {
                if (resultCode == 200) {
                    cancelTimer();
                    // COUNT_OVER restores the button before moving on, since the countdown was
                    // just cancelled.
                    registerHandler.sendEmptyMessage(COUNT_OVER);
                    Message msg = Message.obtain();
                    // The server data is passed on as the token. The next screen parses it as
                    // JSON for the phone and check token.
                    msg.obj = data;
                    msg.what = CHECK_SUCCESS;
                    registerHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = TOAST_MSG;
                    msg.obj = message;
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

    /**
     * 检查手机号码是否已经被使用
     *
     */
    private void checkPhoneUse() {
        String phone = etPhone.getText().toString().trim();

        if (!Validate.phone(phone)) {
            T.showShort(getString(R.string.phone_error));
            return;
        }
        showLoading(getString(R.string.loading));
        WebService.doRequest(0, WebInterface.PHONE_USE, null, new CallBack() {
            @Override
            public void success(int resultCode, String message, String data) {
                // 200 means the number is free; PHONE_NOT_USED then calls getVerificationCode,
                // which shows loading again for its own request.
                if (resultCode == 200) {
                    registerHandler.sendEmptyMessage(PHONE_NOT_USED);
                } else {
                    hideLoading();
                    registerHandler.sendEmptyMessage(PHONE_USED);
                }
            }

            @Override
            public void error(String msg) {
                Message message = Message.obtain();
                message.what = TOAST_MSG;
                message.obj = getString(R.string.net_error);
                registerHandler.sendMessage(message);

            }

            @Override
            public void success(String json) {
                hideLoading();
            }
        }, phone);
    }

    /**
     * 获取收取验证码的结果
     *
     */
    private void getVerificationCode() {
        String phone = etPhone.getText().toString().trim();
        // Validated here as well because this is reached directly in reset mode, from the dialog
        // and from PHONE_NOT_USED.
        if (!Validate.phone(phone)) {
            T.showShort(getString(R.string.phone_error));
            return;
        }
        showLoading(getString(R.string.loading));
        WebService.doRequest(0, WebInterface.VERIFICATION_CODE, null, new CallBack() {

            @Override
            public void success(int resultCode, String message, String data) {
                // 200 means the code was sent and starts the countdown; otherwise the server's
                // message is shown.
                if (resultCode == 200) {
                    registerHandler.sendEmptyMessage(SEND_SUCCESS);
                } else {
                    Message msg = Message.obtain();
                    msg.what = TOAST_MSG;
                    msg.obj = message;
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

    /**
     * 比对验证码正确开始下一步进对密码的设置
     */
    private void checkSuccess(String token) {
        // The token extra carries the raw data from the code check; the next screen parses it and
        // reads "forget" to choose register or reset.
        Intent i = new Intent();
        i.setClass(this, UserRegisteredNextActivity.class);
        i.putExtra("token", token);
        i.putExtra("forget", typeForget);
        startActivityForResult(i, REGISTER_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code, not the request code, is compared: UserRegisteredNextActivity sets
        // REGISTER_CODE only after success, so backing out of it leaves this screen open.
        if (resultCode == REGISTER_CODE) {
            SharePreferenceData.getInstance().addShareData("userPhone", etPhone.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("phone", etPhone.getText().toString());
            setResult(LoginActivity.REGISTER_CODE, intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the static timer so it no longer posts to this activity's handler; rest is kept
        // for resuming.
        cancelTimer();
        super.onDestroy();
    }

    /** 结束倒计时 */
    private void cancelTimer() {
        if (verificationCodeDown != null) {
            verificationCodeDown.cancel();
            verificationCodeDown = null;
        }
    }

    private void showForgetPwd() {
        // Shown when the phone-use check did not return 200; a choice of 1 switches to reset mode
        // and requests a code without another phone-use check.
        XMDialog.showDialog(getString(R.string.prompt), getString(R.string.have_register), getString(R.string.no), getString(R.string.yes),
                4, new XMDialog.DialogResult() {

                    @Override
                    public void clickResult(int which) {
                        if (which == 1) {
                            typeForget = true;
                            getVerificationCode();
                        }
                    }
                });
    }

}
