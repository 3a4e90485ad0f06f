/*
 * Exposes two methods to page script in a WebView; each takes the activity ActivityController
 * reports as current and starts another screen from it: the payment detail screen for a scenic id,
 * or the login screen.
 */
package com.lantetor.xiaomei.tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.BuyDetailActivity;
import com.lantetor.xiaomei.activities.UserLoginActivity;

public class AndroidToJs {

    /**
     * Page script calls this; a null or empty id shows a short failure message instead of
     * navigating.
     */
    @JavascriptInterface
    public void androidPay(String scenicId){
        //跳转支付页面操作
        if(!TextUtils.isEmpty(scenicId)){
            Activity activity = ActivityController.getCurrentActivity();
            Intent intent = new Intent();
            intent.setClass(activity, BuyDetailActivity.class);
            intent.putExtra("scenicId", scenicId);
            activity.startActivity(intent);
        }else{
            T.showShort(T.getStringById(R.string.get_scenic_fail));
        }
    }

    @JavascriptInterface
    public void login(){
        //跳转登录页面
        Activity activity = ActivityController.getCurrentActivity();
        Intent intent = new Intent();
        intent.setClass(activity, UserLoginActivity.class);
        activity.startActivity(intent);
    }
}
