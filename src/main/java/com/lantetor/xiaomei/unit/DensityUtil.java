package com.lantetor.xiaomei.unit;

import android.content.Context;

import com.lantetor.xiaomei.application.MyApplication;

/**
 * dp to pixels.
 */
public class DensityUtil {

    /**
     * With the application's screen density, rounded to the nearest pixel.
     */
    public static int dip2px(double dpValue) {
        return dip2px(MyApplication.getmApplication(), (float) dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
