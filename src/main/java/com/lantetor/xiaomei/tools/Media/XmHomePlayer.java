/*
 * Plays one audio clip at a time for list items on the home screen through a single lazily created
 * MediaPlayer. playVoice records the item's button and progress bar in static fields, shows
 * loading, and prepares the clip asynchronously; onPrepared then hides the progress bar and starts
 * playback, and onCompletion sets the icon back to play. Because the views are static, the
 * callbacks always update the views from the latest playVoice call. stopVoice stops playback only
 * when CommonData.stopPlay is set.
 */
package com.lantetor.xiaomei.tools.Media;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.HomeSpotListAdapter;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.UtilPublic;

import java.io.IOException;

/**
 * 首页的播放对象，用于listView的item的播放
 */
public class XmHomePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private MediaPlayer mediaPlayer = new MediaPlayer();
    private static XmHomePlayer xmHomePlayer = null;
    public static ImageView playButton;
    public static ProgressBar homeVoiceProgress;
    /**
     * Set to true by playVoice and to false by onPrepared; it is null before the first playVoice,
     * so getState can return null.
     */
    private Boolean isLoading;

    private XmHomePlayer() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static XmHomePlayer getInstance() {
        if (xmHomePlayer == null) {
            xmHomePlayer = new XmHomePlayer();
        }
        return xmHomePlayer;
    }

    public void playVoice(String voiceUrl, ImageView playButton, ProgressBar homeVoiceProgress) {
        XmHomePlayer.playButton = playButton;
        XmHomePlayer.homeVoiceProgress = homeVoiceProgress;
        homeVoiceProgress.setVisibility(View.VISIBLE);

        playButton.setImageResource(R.drawable.home_pause);
        // The spinner and pause icon are shown even when voiceUrl is empty; then nothing is
        // prepared and isLoading stays true.
        isLoading = true;
        if (!TextUtils.isEmpty(voiceUrl)) {
            if (mediaPlayer.isPlaying())
                voicePause();

            // 判断本地音频路径是否存在
            String urlFromLocal = UtilPublic.getUrlFromLocal(voiceUrl);
            startPrepareMediaPlayer(urlFromLocal);
        }
    }

    public void voicePause() {
        // Uses stop, not pause: the player cannot restart from here without a new prepare, which
        // startPrepareMediaPlayer supplies after reset.
        mediaPlayer.stop();
    }

    private void startPrepareMediaPlayer(String voiceUrl) {
        // reset returns the player to idle, the only state where setDataSource is allowed. Audio
        // that cannot be opened is not prepared, and the item shows play again.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(voiceUrl);
        } catch (IOException e) {
            e.printStackTrace();
            homeVoiceProgress.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.drawable.home_play);
            return;
        }
        // prepareAsync returns at once; playback begins later in onPrepared.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 当准备完成，更改play按钮图标
        if (homeVoiceProgress != null) {
            homeVoiceProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.home_pause);
        }
        isLoading = false;
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playButton != null)
            playButton.setImageResource(R.drawable.home_play);
    }

    public void stopVoice() {
        if (mediaPlayer != null) {
            // When CommonData.stopPlay is false this method does nothing.
            if (CommonData.stopPlay) {
                mediaPlayer.stop();
                HomeSpotListAdapter.pointID = null;
                if (playButton != null)
                    playButton.setImageResource(R.drawable.home_play);
                if (homeVoiceProgress != null)
                    homeVoiceProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    public Boolean getState() {
        return this.isLoading;
    }
}
