/*
 * Static helpers around Android Toast, verbose logging and resource lookup, all resolved through
 * one application Context captured when the class loads. Every toast method checks the isShow flag
 * before showing, and log splits long messages into fixed-size pieces under a single tag.
 */
package com.lantetor.xiaomei.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lantetor.xiaomei.application.MyApplication;

/**
 * 吐司与日志工具
 *
 */
public class T {

    /**
     * Gates every toast method, and nothing in this class changes it, so toasts show unless this
     * initial value is edited.
     */
    private static boolean isShow = true;

    /**
     * Evaluated at class load, so the application returned by MyApplication.getmApplication must
     * exist before any member of T is first touched.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context = MyApplication.getmApplication().getApplicationContext();

    private T() {
		/* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 短吐司
     *
     */
    public static void showShort(CharSequence message) {
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短吐司
     *
     */
    public static void showShort(int message) {
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长吐司
     *
     */
    public static void showLong(CharSequence message) {
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 自定义显示Toast时间
     *
     */
    public static void show(CharSequence message, int during) {
        if (isShow)
            Toast.makeText(context, message, during).show();
    }

    /**
     * 自定义显示Toast时间
     *
     */
    public static void show(int message, int during) {
        if (isShow)
            Toast.makeText(context, message, during).show();
    }

    /**
     * 打印日志
     *
     */
    public static void log(String msg) {
        // Messages over 2000 characters go out in 2000-character slices: a 4500-character message
        // logs [0,2000), [2000,4000) and [4000,4500).
        if (msg.length() > 2000) {
            int i;
            for (i = 0; i < msg.length(); i += 2000) {
                if (i + 2000 < msg.length())
                    Log.v("xiaomeitest", msg.substring(i, i + 2000));
                else
                    Log.v("xiaomeitest", msg.substring(i, msg.length()));
            }
        } else {
            Log.v("xiaomeitest", msg);
        }
    }

    /**
     * 通过资源id获取值
     *
     */
    public static String getStringById(int id) {
        return context.getResources().getString(id);
    }

    /**
     * 通过资源id获取值
     *
     */
    public static int getColorById(int id) {
        return context.getResources().getColor(id);
    }
}
