package com.lantetor.xiaomei.tools;

import android.app.Activity;

/**
 * Keeps the screen the user sees now; BaseActivity sets it when a screen is created or resumed.
 */
public class ActivityController {

    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
