/*
 * Lets a logged-in user redeem a coupon code for the scenic spot currently selected in HomeStatus.
 * Tapping use sends a user with no stored userId to the login screen. Otherwise useCoupon checks
 * the code and posts userId, scenicId and couponCode to the server. On status 200 it records a
 * haveCoupon flag, closes the coupon dialog and refreshes the home list if that dialog is showing,
 * and finishes.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.UtilTool;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 获取权限
 */
public class GetPermissionActivity extends BaseActivity {

    private EditText etCoupon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permission);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.get_permission));
        TextView tvUse = (TextView) findViewById(R.id.tv_use);
        etCoupon= (EditText) findViewById(R.id.et_coupon);
        registerBtn(tvUse);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This case only hides the soft keyboard. The tv_use case has no break, but it is the
            // last case, so nothing falls through.
            case R.id.iv_project_return:     //点击“返回”按钮
                hideSoftInput(etCoupon);
                break;
            case R.id.tv_use:   //点击使用
                if (TextUtils.isEmpty(SharePreferenceData.getInstance().getShareData("userId"))){
                    startActivity(UserLoginActivity.class);
                }else {
                    useCoupon();
                }
        }
    }

    private void useCoupon() {
        String userId = SharePreferenceData.getInstance().getShareData("userId");
        if (TextUtils.isEmpty(userId)) {
            Intent intent = new Intent();
            intent.setClass(this, UserLoginActivity.class);
            this.startActivity(intent);
        } else {
            // Holds at most three entries: userId, scenicId and couponCode.
            Map<String, Object> map = new HashMap<>(5);
            map.put("userId", userId);
            map.put("scenicId", HomeStatus.getInstance().getPlaySid());
            // Spaces are stripped before any check, so "AB 12" is checked as "AB12", and the
            // second replace below has nothing left to remove.
            String coupon = etCoupon.getText().toString().replace(" ", "");

            // An empty code gets a prompt and a code rejected by UtilPublic.isCoupon gets an
            // error. Both return before the loading indicator, so no request is sent.
            if (TextUtils.isEmpty(coupon)) {
                toast(T.getStringById(R.string.put_coupon));
                return;
            }else if (UtilPublic.isCoupon(coupon)) {
                map.put("couponCode", coupon.replace(" ", ""));
            }else {
                toast(getString(R.string.coupon_error));
                return;
            }
            showLoading();
            WebService.doRequest(1, WebInterface.USE_COUPON, map, new HandlerCallBack() {
                @Override
                public void success(int status, String msg, String data) {
                    hideLoading();
                    // Only status 200 counts as success. Any other status shows the server's
                    // message and keeps the screen open.
                    if (status == 200) {
                        toast(T.getStringById(R.string.use_success));
                        // Stores a haveCoupon entry in shared preferences whose value equals its
                        // key.
                        SharePreferenceData.getInstance().addShareData("haveCoupon", "haveCoupon");
                        //处理优惠券dialog显示情况
                        if (Coupon.couponDialog != null && Coupon.couponDialog.isShowing()) {
                            Coupon.getInstance().cancelDialog();
                            UtilTool.freshHomeAdapter();
                           hideSoftInput(etCoupon);
                        }
                        finish();
                    } else {
                       toast( msg);
                    }

                }
            });
        }
    }
}
