/*
 * Splits app use into foreground sessions by listening to every activity's lifecycle after init
 * registers the callbacks. A session starts in init, or on a resume after the previous one ended.
 * It ends when the top page stops and no page switch is pending, or when the last live page is
 * destroyed, and its length in whole seconds goes to reportOnline. The map of live pages, the top
 * page and the three flags are shared by all callbacks. This lets a stop that only comes from
 * moving between the app's own pages be told apart from leaving the app.
 */
package com.lantetor.xiaomei.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public class TimeRecord {

    /**
     * Becomes false once a session's time has been reported. The next resume sees that and opens a
     * new session.
     */
    private boolean isAppAlive = true;//true 第一次
    /**
     * True between a resume of a different page and the stop of the page left behind. While it is
     * true, a stop of the top page does not end the session.
     */
    private boolean isSwitchActivity = false;//判断是否切换界面
    /**
     * Set only when the last live page is destroyed. It forces the next resume to count a new
     * activation even if isAppAlive was already true.
     */
    private boolean isAppExit = false;//true 计时已结束，app退出
    /**
     * Keyed by instance (its toString), so two live instances of one class each have an entry.
     */
    private Map<String,String> map = new HashMap<>();
    private long timeStart = 0; // 开始计时时间（秒）
    private String topActivity; // 正在显示的Activity (its toString, one per instance)
    private MetaClass helper;
    private String TAG = "cxx";

    public void init(MetaClass meta) {

        // 获得Application对象
        MyApplication application = MyApplication.getmApplication();

        System.out.println(TAG + "上报活跃量——初始化");
        helper = meta;
        helper.reportActive();// 第一次进入，上报激活量
        // Seconds come from integer division of milliseconds, so durations can be off by up to one
        // second. For example, a start at 100999 ms (100 s) and an end at 101001 ms (101 s) report
        // "1" for 2 ms of use.
        timeStart = System.currentTimeMillis() / 1000;
        System.out.println(TAG + "开始计时——初始化"+timeStart);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                System.out.println(TAG + "stop_activity:" + activity.getClass().getSimpleName());
                // A page recreated for a rotation comes straight back, so its stop leaves nothing.
                if (activity.isChangingConfigurations()) {
                    return;
                }

                String onlineTime = "";
                System.out.println(TAG + "stop_topActivity：" + topActivity);
                PowerManager pm = (PowerManager) MyApplication.getmApplication().getSystemService(Context.POWER_SERVICE);
                // With the screen off (locked or asleep), the stop still ends the session below,
                // but reportState is skipped.
                boolean isScreenOn = pm.isScreenOn();

                if (activity.toString().equals(topActivity) && isScreenOn) {
                    helper.reportState();
                }

                //判断状态,上报活跃数据
                if (topActivity.equals(activity.toString())) {
                    if (!isSwitchActivity) {
                        long timeEnd =  System.currentTimeMillis() / 1000 ;
                        if(helper!=null){
                            onlineTime = String.valueOf(timeEnd-timeStart);
                            System.out.println(TAG + "计时结束——stopped："+timeEnd);
                            System.out.println(TAG + "计时结束时长——stopped："+onlineTime);
                            helper.reportOnline(onlineTime);
                        }
                        isAppAlive = false;
                    }
                } else {
                    // The page left behind by a switch has stopped, so the switch is over.
                    isSwitchActivity = false;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removed before the rotation check, so the recreated instance, which has a new
                // toString, is added fresh in onActivityCreated instead of leaving a stale key.
                map.remove(activity.toString());
                // A page recreated for a rotation is created again at once, so the app stays.
                if (activity.isChangingConfigurations()) {
                    return;
                }

                // Usually the last page stopped before it was destroyed and isAppAlive is already
                // false, so no second duration is reported. The report here covers a destroy with
                // no ending stop first.
                if(map.size()==0){
                    long timeEnd =  System.currentTimeMillis() / 1000 ;
                    //判断状态,上报活跃数据
                    if(isAppAlive) {
                        if(helper!=null){
                            String onlineTime = String.valueOf(timeEnd-timeStart);
                            System.out.println(TAG + "计时结束——destory："+timeEnd);
                            System.out.println(TAG + "计时结束时长——destory："+onlineTime);
                            helper.reportOnline(onlineTime);
                        }
                        isAppAlive = false;
                    }
                }

                // Runs whether or not a duration was just reported, so reportState fires on every
                // full exit.
                if(map.size()==0){
                    isAppExit = true;
                    helper.reportState();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A new page becomes the top page at once and marks the app alive. It does not
                // start a new session or reset timeStart; only init and onActivityResumed do that.
                topActivity = activity.toString();
                    map.put(topActivity, topActivity);

                    isAppAlive = true;
                    isSwitchActivity = false;
                System.out.println(TAG + "Created_activity:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                System.out.println(TAG + "Started_activity:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                System.out.println(TAG + "Resumed_activity:" + activity.getClass().getSimpleName());
                // Compared with the previous top page. Going from page A to page B gives true
                // here, and the stop of A then clears it in the else branch of onActivityStopped.
                isSwitchActivity = !activity.toString().equals(topActivity);
                //记录当前所在页面
                topActivity = activity.toString();

                // Starts a new session after the app returned from the background or was fully
                // closed. For example: Home on page A stops A, reports its time and clears
                // isAppAlive; reopening resumes A and lands here.
                if (!isAppAlive||isAppExit) {
                    isAppExit = false;
                    System.out.println(TAG + "上报活跃量——onResumed");
                    helper.reportActive();// 重新回到前台，上报激活量
                    timeStart =System.currentTimeMillis() / 1000;
                    System.out.println(TAG + "开始计时——onResumed"+timeStart);
                    isAppAlive = true;
                }

            }


            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }
        });
    }

}
