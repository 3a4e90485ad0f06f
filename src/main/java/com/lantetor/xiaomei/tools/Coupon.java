/*
 * Shows a coupon dialog over the current activity and asks the server whether the user has a
 * coupon for the scenic area being played. The single instance and the static dialog field are
 * shared: showing a dialog first dismisses any visible one, and cancelDialog clears the field. The
 * dialog's buy and validation buttons start screens from the activity captured in showCoupons.
 * checkCoupon stores its result in shared preferences under "haveCoupon". When a coupon exists it
 * also closes an open dialog and refreshes the home list, then notifies its listener.
 */
package com.lantetor.xiaomei.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.BuyDetailActivity;
import com.lantetor.xiaomei.activities.GetPermissionActivity;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.view.NxDialog;

import java.util.HashMap;
import java.util.Map;

public class Coupon {
    @SuppressLint("StaticFieldLeak")
    private static Coupon coupon;
    public static NxDialog couponDialog;

    private Coupon() {
    }

    public static Coupon getInstance() {
        if (coupon == null) {
            coupon = new Coupon();
        }
        return coupon;
    }

    private Activity activity;
    @SuppressLint("InflateParams")
    public void showCoupons() {
        if (couponDialog != null && couponDialog.isShowing())  //已经有dialog并在显示
            couponDialog.dismiss();
        // Captured here and reused by getTicket, so both buttons open screens from the activity
        // that was current when the dialog appeared.
        activity = ActivityController.getCurrentActivity();
        View v = LayoutInflater.from(activity).inflate(R.layout.activity_coupons, null);
        TextView tvBuy = (TextView) v.findViewById(R.id.tv_buy);
        ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);
        TextView tvValidation = (TextView) v.findViewById(R.id.tv_validation);
        couponDialog = new NxDialog(activity, 240);
        couponDialog.setContentView(v);
        couponDialog.isCancelableOnTouchOutside(true).isCancelable(true).show();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTicket(BuyDetailActivity.class);
            }
        });
        tvValidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTicket(GetPermissionActivity.class);
            }
        });
    }

    public interface CheckListener {
        void checkFinish();
    }

    public void checkCoupon(final CheckListener listener) {
        Map<String, Object> params = new HashMap<>(5);
        String sid = HomeStatus.getInstance().getPlaySid();
        // Clears the flag before checking, so it stays empty unless this request returns 200.
        SharePreferenceData.getInstance().addShareData("haveCoupon", "");

        String userId = SharePreferenceData.getInstance().getShareData("userId");
        // With no scenic area being played there is nothing to check, but the listener is still
        // notified so the caller is not left waiting.
        if (TextUtils.isEmpty(sid)) {
            if (listener != null)
                listener.checkFinish();
            return;
        }
        // userId is optional; without a stored user the request carries only scenicId.
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        params.put("scenicId", sid);

        // Any code other than 200 leaves the flag empty, but the listener is still called.
        WebService.doRequest(1, WebInterface.CHECK_COUPON, params, new HandlerCallBack() {
            @Override
            public void success(int code, String errorCode, String message) {
                if (code == ConstantUtil.REQUEST_OK) {
                    SharePreferenceData.getInstance().addShareData("haveCoupon", "haveCoupon");
                    if (couponDialog != null && couponDialog.isShowing()) {
                        cancelDialog();
                    }
                    UtilTool.freshHomeAdapter();
                }
                if (listener != null)
                    listener.checkFinish();
            }
        });
    }


    private void getTicket(Class clz) {
        Intent intent = new Intent();
        intent.setClass(activity, clz);
        activity.startActivity(intent);
    }

    public void cancelDialog() {
        if (couponDialog != null) {
            couponDialog.cancel();
            couponDialog = null;
        }
    }

}
