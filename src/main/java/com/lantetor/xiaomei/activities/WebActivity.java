/*
 * Hosts a page in an X5WebView whose address depends on whether the signed-in user holds a coupon
 * for a scenic spot. On every resume it stops audio playback, closes the floating window and calls
 * checkCoupon. That either loads the plain "url" extra, or asks CHECK_COUPON and then loads
 * "payUrl" or "url" with the userId appended. loadWeb skips the load when the address is
 * unchanged. Its chrome client routes the page's file pickers to a system content chooser, and
 * onActivityResult hands the chosen file back through the stored callback.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.application.MyApplication;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.AndroidToJs;
import com.lantetor.xiaomei.tools.FloatWindow;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.unit.x5util.X5WebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {
    private X5WebView webView;
    private ProgressBar loadProgressBar;
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * The page last loaded. Each resume asks again which page the user may see, and loads it only
     * when that changed, e.g. after logging in or buying, so a return from the file chooser keeps
     * the page.
     */
    private String loadedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        this.setTitle(getString(R.string.panoramic_view));
        FloatWindow.getInstance().closeFloat();
        webView = (X5WebView) findViewById(R.id.web_view);
        loadProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // JavaScript must be on for the page's scripts to reach the AndroidToJs object exposed
        // under the name "android".
        webView.getSettings().setJavaScriptEnabled(true);//支持js

        webView.addJavascriptInterface(new AndroidToJs(), "android");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    protected void onResume() {
        super.onResume();
        XmPlayer.getInstance().mediaStop();
        FloatWindow.getInstance().closeFloat();
        checkCoupon();
    }

    public void checkCoupon() {
        final Map<String, Object> map = new HashMap<>(5);
        final String userId = SharePreferenceData.getInstance().getShareData("userId");
        // scenicId comes from the launch intent and is sent with the coupon request only when a
        // user is stored.
        final String scenicId = getIntent().getStringExtra("scenicId");
        if (TextUtils.isEmpty(userId)) { //当用户未登陆直接显示未领券的页面
            loadWeb(getIntent().getStringExtra("url"));
        } else {
            map.put("userId", userId);
            map.put("scenicId", scenicId);
            WebService.doRequest(1, WebInterface.CHECK_COUPON, map, new HandlerCallBack() {
                @Override
                public void success(int statusCode, String warningInfo, String data) {
                    // Status 200 picks the payUrl extra, and any other status picks the url extra.
                    // The userId is joined with & when the address already has a query, else with
                    // ?, so an address ending in "?a=1" becomes "?a=1&userId=" plus the id.
                    String tag = statusCode == 200 ? "payUrl" : "url";//是否领券
                    String url = getIntent().getStringExtra(tag);
                    loadWeb(url + (url.contains("?") ? "&" : "?") + "userId=" + userId);
                }
            });
        }
    }

    private void loadWeb(String url) {
        if (TextUtils.equals(url, loadedUrl)) {
            return;
        }
        loadedUrl = url;
        // A new client is installed on each real load. It drives the progress bar, hiding it at
        // 100 and showing the percentage for any lower value.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    loadProgressBar.setVisibility(View.GONE);
                } else {
                    loadProgressBar.setVisibility(View.VISIBLE);//开始加载
                    loadProgressBar.setProgress(newProgress);//设置到百分之多少
                }
            }

            // These overloads carry no @Override and are found by name for single-file inputs.
            // Each one stores its Uri callback in uploadFile and opens the same chooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Log.i("test", "openFileChooser 2");
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "test"), 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Whichever callback was stored is answered once and then cleared, so the next picker
        // stores a new one. A cancel answers with null, which closes the page's pending file
        // request.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (null != uploadFile) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                if (null != uploadFiles) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    // The single chosen Uri is wrapped in a one-element array, the form the
                    // multi-file callback takes.
                    uploadFiles.onReceiveValue(new Uri[]{result});
                    uploadFiles = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Cookies are removed through CookieManager and flushed with sync, so a later page
            // starts without this session's cookies. JavaScript is switched off and the cache,
            // disk files included, is cleared.
            CookieSyncManager.createInstance(MyApplication.getmApplication());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first, and finishes the activity only when there is
        // no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回按钮的时候判断有没有上一页
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回webView的上一页面
                return true;
            } else
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
