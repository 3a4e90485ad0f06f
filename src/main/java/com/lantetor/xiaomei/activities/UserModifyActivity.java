/*
 * Edits a single user field, either nickname or city, which is chosen by the "type" extra and
 * prefilled from the "value" extra. Blank input is rejected and unchanged input just closes the
 * screen. Otherwise changeNormalInfo sends the new value to the server. The network callbacks post
 * messages to modifyHandler, which shows errors or returns type and value to the caller with
 * result code MODIFY_INFO.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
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

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息修改
 */
public class UserModifyActivity extends BaseActivity {

    private EditText etInput;

    /**
     * Read from the "type" extra, defaulting to 0. It selects the server key and is echoed back in
     * the result.
     */
    private int type = 0x00;

    /**
     * The original value. Input equal to it ends the screen without a request.
     */
    private String value;

    private final byte TOAST_MSG = 0x01;
    private final byte MODIFY_SUCCESS = 0x02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
        initView();
        initData();
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.iv_return);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }
        Button button = (Button) findViewById(R.id.tv_complete);
        if (button != null) {
            button.setOnClickListener(this);
        }
        // The same EditText is used for both nickname and city. Only the caption text changes, and
        // only for CITY.
        etInput = (EditText) findViewById(R.id.et_nickname);
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        value = getIntent().getStringExtra("value");
        etInput.setText(value);
        if (type == PersonalMessageActivity.CITY) {
            ((TextView) findViewById(R.id.tv_value_desc)).setText(R.string.enter_live);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_complete:
                hideSoftInput(v);
                String text = etInput.getText().toString();
                // Input made only of spaces counts as empty. The comparison below uses the
                // untrimmed text, so "Tom " differs from "Tom".
                if (TextUtils.isEmpty(text.trim())) {
                    T.showShort(getString(R.string.no_content));
                    return;
                }
                if (!text.equals(value)) {
                    changeNormalInfo(type, text);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler modifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TOAST_MSG:
                    T.showShort(msg.obj.toString());
                    break;
                case MODIFY_SUCCESS:
                    // The result carries the trimmed text, while the request in changeNormalInfo
                    // sent the untrimmed text.
                    String text = etInput.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    intent.putExtra("value", text);
                    setResult(PersonalMessageActivity.MODIFY_INFO, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps type to the field key passed with the request: NICKNAME becomes "nickname" and CITY
     * becomes "city". Any other type leaves the key as "". The value is sent with the userId
     * stored at login.
     */
    private void changeNormalInfo(int type, String value) {//修改普通信息
        String key = "";
        switch (type) {
            case PersonalMessageActivity.NICKNAME:
                key = "nickname";
                break;
            case PersonalMessageActivity.CITY:
                key = "city";
                break;
            default:
                break;
        }
        String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        // hideLoading is called from success(String) and error, not from the other success.
        showLoading(getString(R.string.change));
        final Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("value", value);
        WebService.doRequest(1, WebInterface.USER_INFO, param, new CallBack() {
            @Override
            public void success(int mark, String msg, String data) {
                // A non-200 reply shows the server's own msg text as a toast.
                if (mark == 200) {
                    modifyHandler.sendEmptyMessage(MODIFY_SUCCESS);
                } else {
                    Message message = Message.obtain();
                    message.obj = msg;
                    message.what = TOAST_MSG;
                    modifyHandler.sendMessage(message);
                }
            }

            @Override
            public void success(String data) {
                hideLoading();
            }

            @Override
            public void error(String msg) {
                hideLoading();
                Message message = Message.obtain();
                // A network failure shows the generic net_error text instead of a server message.
                message.obj = getString(R.string.net_error);
                message.what = TOAST_MSG;
                modifyHandler.sendMessage(message);
            }
        }, key);

    }
}
