/*
 * Refreshes one list row's play controls for a given Spot from the shared XmPlayer. Rows whose
 * audio URL differs from the player's current spot show the idle image and nothing else. Otherwise
 * the player's state picks the controls: state 0 (preparing) shows only the loading view, state 1
 * (playing) shows the playing image and the percent progress and starts the optional timer, and
 * any other state shows the idle image and stops the timer. The progress, loading and timer views
 * are optional; the image view is required.
 */
package com.lantetor.xiaomei.tools.Media;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.view.CircleProgressView;
import com.lantetor.xiaomei.view.PlayView;

/**
 * 用于播放列表中图标的更新
 */


public class PlayUtil {
    /**
     *
     * @param spot          更新的目标Spot
     * @param startOrPause  播放图标对象
     * @param progressView  百分比进度View
     * @param loadingView    加载loading
     * @param idleImageId 非播放状态时的图片
     * @param playingImageId  播放状态时的图片
     * @param timer 计时器view
     */
    public static void freshPlay(Spot spot, ImageView startOrPause,
                                 CircleProgressView progressView, ProgressBar loadingView,
                                 int idleImageId, int playingImageId, PlayView... timer) {
        Spot currentSpot = XmPlayer.getInstance().getSpot();
        // A row is reset only when another spot is current. When no spot is current (after
        // mediaStop or before any playback), it falls through to the state checks. The audio URL
        // of the row's spot must be non-null here.
        if (currentSpot != null && !spot.getAudioUrls().equals(currentSpot.getAudioUrls())) {//进行目标Spot更改
            startOrPause.setImageResource(idleImageId);
            return;
        }
        // Only exactly one PlayView is used; passing none, or two or more, skips the timer
        // entirely.
        boolean isNeedTimer = timer.length == 1;
        XmPlayer xp = XmPlayer.getInstance();
        int percent = xp.getProgress();
        int state = xp.getState();
        // State 0 is set just before prepareAsync, so the play icon stays hidden until preparation
        // ends.
        if (state == 0) {
            if (loadingView != null)
                loadingView.setVisibility(View.VISIBLE);
            startOrPause.setVisibility(View.GONE);
            if (progressView != null)
                progressView.setVisibility(View.GONE);
        } else if (state == 1) {
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);//隐藏loading
            if (isNeedTimer)
                timer[0].startTimer();
            //progressView，startOrPause赋状态
            if (progressView != null && !progressView.isShown())
                progressView.setVisibility(View.VISIBLE);
            if (!startOrPause.isShown())
                startOrPause.setVisibility(View.VISIBLE);
            // State 1 is set only by mediaStart, so this image marks audio that is actually
            // playing.
            startOrPause.setImageResource(playingImageId);
            // The percent is position*100/duration+1 from getProgress, e.g. 60000 ms of 240000 ms
            // gives 26.
            if (progressView != null)
                progressView.setProgress(percent);
        } else {
            // Covers the initial -1, paused 2, completed 3 and stopped 4 states alike.
            if (progressView != null)
                progressView.setVisibility(View.GONE);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);//隐藏loading
            if (!startOrPause.isShown())
                startOrPause.setVisibility(View.VISIBLE);
            startOrPause.setImageResource(idleImageId);
            if (isNeedTimer)
                timer[0].stopTimer();
        }

    }
}
