/*
 * Builds a bottom share popup for a scenic area and sends a web-page share to QQ, Qzone, a WeChat
 * chat or WeChat Moments. The constructor stores the texts, starts a background cover download and
 * builds the link from the area id. It then inflates the popup, creates the Tencent and WeChat API
 * objects, and shows the popup over the given view. onClick dispatches by button id. QQ shares go
 * through the Tencent SDK with a listener that only logs the outcome; WeChat shares carry the
 * downloaded thumbnail, or the app logo when none is available yet.
 */
package com.lantetor.xiaomei.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareToQQ extends BaseActivity implements View.OnClickListener{

    //分享的标题
    private String shareTitle;
    //分享的内容
    private String shareContent;
    //景区封面图片
    private String imageUrl;
    //activity
    private Activity activity;
    //触发背景View
    private View viewBackground;
    //微信分享的图片
    Bitmap bitmap;
    //跳转的网页
    private String url;
    
    //微信和QQ
    private Tencent mTencent;
    private IWXAPI api;
    private final String W_APPID = "YOUR_WECHAT_APP_ID";
    private final String Q_APPID = "YOUR_QQ_APP_ID";

    //弹出窗
    private PopupWindow popQQ;
    private View popViewQQ;

    public ShareToQQ(Activity context, String id, View v, String shareTitle, String shareContent,
                     String imageUrl) {
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.activity = context;
        this.viewBackground = v;
        this.imageUrl = imageUrl;
        // The download thread also writes bitmap directly when it finishes.
        bitmap = returnBitMap(imageUrl);
        url = "https://share.example/weixin/router.html?pageName=scenicDetail&browseScenicId=" + id;
        // initView must run before initData, because initData builds the popup from popViewQQ.
        initView();
        initData();
    }

    private void initData(){
        regToQQ();
        regToWx();
        if (null == popQQ) {
            popQQ = UntilPopWindow.getPopWindow(this.popViewQQ, activity);
        }
        // Shown at the bottom of the window that holds viewBackground.
        popQQ.showAtLocation(viewBackground, Gravity.BOTTOM, 0, 0);	
    }
    
    private void initView(){
    	//初始化弹出窗
        popViewQQ = View.inflate(activity, R.layout.pop_share_qq_wechat, null);
        ImageView qq = (ImageView)popViewQQ.findViewById(R.id.iv_qq);
        ImageView wechat = (ImageView)popViewQQ.findViewById(R.id.iv_wechat);
        ImageView wechatF = (ImageView)popViewQQ.findViewById(R.id.iv_wechat_friend);
        ImageView qzone = (ImageView) popViewQQ.findViewById(R.id.iv_qzone);
        TextView cancel = (TextView) popViewQQ.findViewById(R.id.tv_cancel);
        registerBtn(qq, wechat, wechatF, qzone, cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_qq://分享给QQ
                qq(false);
                break;
            case R.id.iv_qzone://分享给空间
                qq(true);
                break;
            case R.id.iv_wechat://分享给微信
                // 0 selects a chat and 1 selects Moments, as mapped in weiChat.
                weiChat(0);
                break;
            case R.id.iv_wechat_friend://分享给微信朋友圈
                weiChat(1);
                break;
            case R.id.tv_cancel:
                popQQ.dismiss();
                break;
        }
    }

    private void regToQQ(){
        mTencent = Tencent.createInstance(Q_APPID, activity);
    }

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(activity, W_APPID, true);
        // The same app id is used to create the API object and to register it.
        api.registerApp(W_APPID);
    }

    /**
     * 分享到qq
     * @param toZone 是否分享到空间
     */
    private void qq(boolean toZone){
        if(mTencent.isSessionValid() && mTencent.getOpenId() == null){
            T.log("您还未安装QQ");
        }
        Bundle params = new Bundle();
        // imageUrl passes the cover address itself, not the downloaded bitmap.
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("targetUrl", url);
        params.putString("summary", shareContent);
        params.putString("imageUrl", imageUrl);
        if (toZone){
            // cflag is set only for Qzone; plain QQ shares leave it unset.
            params.putInt("cflag", 1);
        }

        // The outcome reaches ShareListener, which only logs it.
        mTencent.shareToQQ(activity, params, new ShareListener());
    }

    /**
     * 微信
     * @param type 0：对话  1：朋友圈
     */
    private void weiChat(int type){
        if(!api.isWXAppInstalled()){
            T.log("您还未安装微信");
            // Without WeChat installed, the method logs and returns without sending a request.
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareContent;
        if(bitmap==null){
            // When no download result is present, the logo is loaded and kept in bitmap for later
            // shares.
            bitmap= BitmapFactory.decodeResource(activity.getResources(), R.drawable.pg_logo);
        }
        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request's transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 maps to a chat; any other value maps to Moments.
        req.scene = type==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    private class ShareListener implements IUiListener {

        @Override
        public void onCancel() {
            T.log("分享取消");
        }

        @Override
        public void onComplete(Object arg0) {
            T.log("分享成功");
        }

        @Override
        public void onError(UiError arg0) {
            T.log("分享失败");
        }

    }

    /**
     * 将QQ分享的结果交给Tencent回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Hands activity results to the Tencent SDK so ShareListener receives the outcome.
    	Tencent.onActivityResultData(requestCode, resultCode, data, new ShareListener());
    }

    public Bitmap returnBitMap(final String url) {
		// Starts the thread and returns the field at once; the downloaded image reaches callers
		// only through the field, once the thread assigns it.
		new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (myFileUrl == null) {
                    // A malformed address ends the thread with bitmap unchanged.
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    // Content that is no picture decodes to null, which the share replaces with the
                    // logo.
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        // Scales to a tenth in each dimension, so a 1000x600 cover becomes a
                        // 100x60 thumbnail.
                        matrix.setScale(0.1f, 0.1f);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
                    }
                    is.close();
                } catch (IOException e) {
                    // Network failures are only printed; bitmap keeps whatever was last assigned.
                    e.printStackTrace();
                }

            }
        }).start();
        return bitmap;
    }
}
