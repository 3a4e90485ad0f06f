/*
 * onHandleIntent runs on the IntentService worker thread, one intent at a time. It streams the
 * response into the file and posts a notification only when the whole percentage changes. Between
 * reads it checks the stopped flag, which onDestroy sets from the main thread. An exception also
 * sets stopped, which suppresses both the completion mark and the install. Nothing in this class
 * resets stopped.
 */
package com.lantetor.xiaomei.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.UtilPublic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK named by the "url" extra to the offline folder as "lantetor.apk" (the
 * path UpdateVersion checks), shows the progress in notification UPDATE_NOTIFICATION_ID, marks
 * the download complete with the "isComplete" preference and starts the install.
 */
public class UpdateService extends IntentService {
    private static final String CHANNEL = "update";
    /**
     * volatile because onDestroy writes the flag on the main thread while the worker thread reads
     * it in the loop.
     */
    private volatile boolean stopped;
    private NotificationManager manager;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing intent or extra returns before any notification or preference change.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            return;
        }
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        File folder = new File(ConstantUtil.getOfflineData());
        folder.mkdirs();
        File apk = new File(folder, "lantetor.apk");
        // A download that does not finish must not be offered for install.
        SharePreferenceData.getInstance().addShareData("isComplete", null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength gives -1 when the length is unknown, and the percentage then stays
            // 0.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            try {
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: done 4,096,000 of a total of 8,192,000 gives 50. Long arithmetic
                    // keeps done*100 from overflowing an int.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posting only on a change gives one notification per whole-percent step
                    // instead of one per 8 KB read.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(percent);
                    }
                }
            } finally {
                // Runs whether the loop finished, was stopped or threw. A throw then reaches the
                // catch below.
                out.close();
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            // A failure is treated like a stop, so isComplete stays cleared and no install starts.
            stopped = true;
        }
        // Runs on every path past the url check, so the ongoing progress notification never stays
        // behind.
        manager.cancel(ConstantUtil.UPDATE_NOTIFICATION_ID);
        // A stop during the loop leaves a partial file, so completion and install happen only
        // while stopped is false.
        if (!stopped) {
            SharePreferenceData.getInstance().addShareData("isComplete", "isComplete");
            UtilPublic.installApk(apk.getPath());
        }
    }

    private void notifyProgress(int percent) {
        Notification.Builder builder;
        // Android O and later require a channel. Creating one again with the same id is allowed,
        // so this runs on each update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "update",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // setOngoing keeps the user from dismissing the notification. Only the cancel after the
        // loop removes it.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("下载新版本")
                .setProgress(100, percent, false)
                .setOngoing(true);
        manager.notify(ConstantUtil.UPDATE_NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        // stopService from the list screens ends a running download.
        stopped = true;
        super.onDestroy();
    }
}
