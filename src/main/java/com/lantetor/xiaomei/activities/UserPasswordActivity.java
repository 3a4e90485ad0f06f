/*
 * Validation runs in a fixed order and stops at the first failure, so only one toast shows: the
 * old password must be present, the new one must be at least 4 characters, and the confirmation
 * must match. Only then is the request sent for the stored userId. The callback then either
 * finishes with RESET_PWD on code 200 or shows the server's message.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 * Sends the old and the new password of the logged-in user to CHANGE_PWD, as the other password
 * screens send theirs. On success it finishes with the result code RESET_PWD, upon which
 * PersonalMessageActivity logs the user out.
 */
public class UserPasswordActivity extends BaseActivity {

    /**
     * The three inputs read by changePassword; etPasswordCheck is the confirmation field.
     */
    private EditText etOldPassword, etPassword, etPasswordCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_password);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordCheck = (EditText) findViewById(R.id.et_sure_password);
        Button bComplete = (Button) findViewById(R.id.b_complete);
        registerBtn(ivReturn, bComplete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.b_complete:
                hideSoftInput(v);
                changePassword();
                break;
            default:
                break;
        }
    }

    private void changePassword() {
        // Trimming means outer spaces never reach the server: "  ab  " becomes "ab", 2 characters,
        // and is rejected as too short.
        String oldPassword = etOldPassword.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String passwordCheck = etPasswordCheck.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            toast("请输入原密码");
            etOldPassword.requestFocus();
            return;
        }
        // The same rules as registration: at least 4 characters, typed twice alike.
        if (password.length() < 4) {
            toast("密码过短");
            etPassword.requestFocus();
            return;
        }
        // On a mismatch the focus stays where it was, unlike the two checks above.
        if (!password.equals(passwordCheck)) {
            toast("两次输入不一致");
            return;
        }
        // The loading dialog opens only after every check has passed, so none of the early returns
        // leaves a dialog to close; each callback branch hides it.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // The user id is whatever is stored under "userId" in the app's shared preferences.
        params.put("userId", SharePreferenceData.getInstance().getShareMessage("userId"));
        params.put("oldPassword", oldPassword);
        params.put("newPassword", password);
        WebService.doRequest(1, WebInterface.CHANGE_PWD, params, new HandlerCallBack() {
            @Override
            public void success(int code, String message, String data) {
                hideLoading();
                // Only code 200 counts as success; any other code shows the server's own message
                // text.
                if (code == 200) {
                    toast(getString(R.string.change_success));
                    // The result is set before finish so that it reaches the calling screen.
                    setResult(PersonalMessageActivity.RESET_PWD);
                    finish();
                } else {
                    toast(message);
                }
            }

            @Override
            public void error(String msg) {
                hideLoading();
                // A transport failure shows the generic network-error text, not the msg it
                // received.
                toast(getString(R.string.net_error));
            }
        });
    }
}
