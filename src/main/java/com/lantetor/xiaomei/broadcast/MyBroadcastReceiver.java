/*
 * Logs the action of each broadcast it receives and does nothing else; the intent's extras are
 * never read.
 */
package com.lantetor.xiaomei.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantetor.xiaomei.tools.T;

/**
 * Receives the time broadcasts that MyApplication.addBroadCastSu registers for.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        T.log("time: " + intent.getAction());
    }
}
