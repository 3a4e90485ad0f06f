/*
 * Sets up process-wide state once when the app process starts. It stores the screen size and
 * language setting, the device MAC, the downloader setup and the logo file, clears the visit and
 * footprint tables on the first open of a new day, starts loading the scenic list and the X5 web
 * core, and finally hands activity tracking to TimeRecord. The static instance is assigned inside
 * onCreate before appState runs, because TimeRecord.init reads it back through getmApplication to
 * register its lifecycle callbacks.
 */
package com.lantetor.xiaomei.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.broadcast.MyBroadcastReceiver;
import com.lantetor.xiaomei.sqlite.Footprint;
import com.lantetor.xiaomei.sqlite.VisitedSpotDao;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.FileDownInitialize;
import com.lantetor.xiaomei.tools.FloatWindow;
import com.lantetor.xiaomei.tools.MacUtils;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.LantetorDealMuch;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.SystemUtil;
import com.lantetor.xiaomei.tools.XmFileUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {

    private static MyApplication mApplication;

    @Override
    public void onCreate() {
        getWindowSize();
        super.onCreate();
        // Must stay ahead of appState: TimeRecord.init calls getmApplication and registers
        // callbacks on the result, which would still be null if this assignment came later.
        mApplication = this;

        CommonData.phoneMac = MacUtils.getMac();

        //文件下载
        FileDownInitialize.initFileDownloader();

        //处理存储的数据
        dealWithRecord();
        LantetorDealMuch.getScenicList();

        saveLogo();//存储美伴旅Logo
        initX5();
        appState();
    }

    /**
     * 模拟登录信息
     */
    private void saveUser(){
        SharePreferenceData.getInstance().addShareData("userId", "27");
        SharePreferenceData.getInstance().addShareData("nickname", "\u6d4b\u8bd5\u7528\u6237");
        SharePreferenceData.getInstance().addShareData("portrait", "");
        SharePreferenceData.getInstance().addShareData("userPhone", "13800000000");
    }

    /**
     * 处理存储的数据
     */
    private void dealWithRecord() {
        // The day is kept as a yyyyMMdd string, so any two opens on the same calendar day compare
        // equal, whatever the hour.
        String current = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String last = SharePreferenceData.getInstance().getShareMessage("lastOpenTime");
        // On the very first launch nothing is stored yet, so nothing is deleted. Only a stored day
        // that differs from today, such as yesterday's string on a morning open, empties both
        // tables.
        if(null != last){
            if(!current.equals(last)){
                new VisitedSpotDao(this).execSql("delete from VisitedSpot", null);
                new Footprint(this).execSql("delete from FootprintBean", null);
            }
        }
        // Written on every launch, so the tables are cleared at most once per day: the second open
        // that day finds today's string already stored.
        SharePreferenceData.getInstance().addShareData("lastOpenTime", current);
    }

    /**
     * 获取屏幕尺寸
     */
    private void getWindowSize(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Raw pixel sizes are kept in CommonData for other code to read; they are taken once here
        // and not refreshed on rotation.
        CommonData.WindowWidth = dm.widthPixels;
        CommonData.WindowHeight = dm.heightPixels;

        SystemUtil.setCommLanguage();
    }

    public static MyApplication getmApplication() {
        return mApplication;
    }

    /**
     * 广播
     */
    private void addBroadCastSu(){
        MyBroadcastReceiver receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);//每分钟变化进行广播
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(receiver, filter);
    }


    /**
     * Writes the logo resource as a PNG to XmFileUtil's logo path. Because of the existence check
     * it is written only once per install; a failed write is logged, and the next launch tries
     * again.
     */
    private void saveLogo(){
        String savePath = XmFileUtil.getLogoPath();
        File saveFile = new File(savePath);
        if(saveFile.exists()){
            return;
        }
        Bitmap logo = ((BitmapDrawable)getResources().getDrawable(R.drawable.pg_logo)).getBitmap();
        try {
            OutputStream out = new FileOutputStream(savePath);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.e("TAG","",e);
        }
    }

    /**
     * Starts the X5 environment without blocking. Both callbacks only log the result, so the app
     * does not wait for the core to be ready.
     */
    private void initX5(){

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("app", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("app", " onViewInitFinished is " + 12);
            }};

        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //系统语言改变时app国际化处理
        SystemUtil.initAppLanguage(getBaseContext(), newConfig);
    }


    /**
     * 活跃统计
     */
    public void appState() {
        // reportActive and reportOnline are left empty, so session counts and durations are
        // computed but not sent anywhere. Only reportState acts: TimeRecord calls it when the
        // visible page stops with the screen on, or when the last page is destroyed, and it closes
        // the floating window and pauses playback.
        new TimeRecord().init(new MetaClass() {
            @Override
            public void reportActive() {

            }

            @Override
            public void reportOnline(String timeEnd) {

            }

            @Override
            public void reportState() {
                //状态回到桌面
                FloatWindow.getInstance().closeFloat();
                XmPlayer.getInstance().mediaPause();
            }
        });
    }
}
