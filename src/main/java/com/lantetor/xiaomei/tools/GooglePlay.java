/*
 * A single MediaPlayer that plays spot narration audio for the overseas map screen and reports its
 * state to GoogleMapActivity whenever that activity exists. playMedia either shows coupons or
 * resets the player, loads the spot's local audio path and prepares it asynchronously. onPrepared
 * then starts playback unless stop has cleared the static allowPlay flag in the meantime. Start
 * calls triggerPlay(2); pause, stop and completion call triggerPlay(1). getProgress turns position
 * and duration into a percentage for the UI.
 */
package com.lantetor.xiaomei.tools;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.lantetor.xiaomei.activities.GoogleMapActivity;

import java.io.IOException;

/**
 * 海外版 地图语音讲解
 */

public class GooglePlay implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private MediaPlayer mediaPlayer;
    private static GooglePlay googlePlay;
    /**
     * True only between mediaStart and the next pause, stop or completion.
     */
    public boolean mediaPlaying = false;
    /**
     * Gate for an asynchronous prepare. playMedia sets it and stop clears it, so a prepare that
     * finishes after stop does not start playback.
     */
    private static boolean allowPlay = false;
    /**
     * True when the last playMedia showed coupons instead of loading audio.
     */
    public static boolean noAgreedPlay = false;

    private GooglePlay() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public static GooglePlay getInstance() {
        if (googlePlay == null) {
            // Stores the non-empty value that playMedia later checks for, before the first
            // instance is built.
            SharePreferenceData.getInstance().addShareData("haveCoupon", "haveCoupon");
            googlePlay = new GooglePlay();
        }
        return googlePlay;
    }


    public void playMedia(String spotId) {
        if (TextUtils.isEmpty(spotId)) {
            return;
        }
        final Coupon instance = Coupon.getInstance();
        // Set before preparing so onPrepared is allowed to start the new audio.
        allowPlay = true;
        noAgreedPlay = false;
        if (!TextUtils.isEmpty(SharePreferenceData.getInstance().getShareData("haveCoupon"))) {
            //加载资源
            if (GoogleMapActivity.getInstance() != null) {
                GoogleMapActivity.getInstance().showProgressBar();
            }
            // The progress bar shown above stays up until onPrepared or a data-source failure
            // hides it.
            startPrepareMediaPlayer(UtilPublic.getUrlFromLocal(spotId));
        } else {
            instance.showCoupons();
            noAgreedPlay = true;
        }
    }

    public void mediaStart() {
        mediaPlayer.start();
        mediaPlaying = true;
        if (GoogleMapActivity.getInstance() != null) {
            GoogleMapActivity.getInstance().triggerPlay(2);
        }
    }

    public void mediaPause() {
        mediaPlayer.pause();
        if (GoogleMapActivity.getInstance() != null) {
            GoogleMapActivity.getInstance().triggerPlay(1);
        }
        mediaPlaying = false;
    }

    private void mediaStop() {
        mediaPlayer.stop();
        mediaPlaying = false;
        if (GoogleMapActivity.getInstance() != null) {
            GoogleMapActivity.getInstance().triggerPlay(1);
        }
    }

    /**
     * Returns 0 instead of asking the player when it is missing.
     */
    private int getCurMediaPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getProgress() {
        if (getMediaDuration() != 0) {
            T.log(getCurMediaPosition() + "a");
            T.log(getMediaDuration() + "b");
            // The result is a percentage plus one. For example, 30000ms of 60000ms gives 51, and
            // the very end gives 101. A zero duration returns 0 and skips the division.
            return getCurMediaPosition() * 100 / getMediaDuration() + 1;
        } else {
            return 0;
        }
    }

    private int getMediaDuration() {
        return mediaPlayer.getDuration();
    }

    public void mediaSeekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    private void startPrepareMediaPlayer(String path) {
        // reset returns the player to idle so setDataSource is allowed again. Audio that cannot be
        // opened is not prepared, and the progress bar goes.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            if (GoogleMapActivity.getInstance() != null) {
                GoogleMapActivity.getInstance().hideProgressBar();
            }
            return;
        }
        // Returns immediately; playback begins later in onPrepared.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A stop call after playMedia leaves the prepared audio silent.
        if (!allowPlay) {
            return;
        }
        if (GoogleMapActivity.getInstance() != null) {
            GoogleMapActivity.getInstance().hideProgressBar();
            GoogleMapActivity.getInstance().resetSeekBar();
        }
        mediaStart();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlaying = false;
        if (GoogleMapActivity.getInstance() != null) {
            GoogleMapActivity.getInstance().triggerPlay(1);
            GoogleMapActivity.getInstance().resetSeekBar();
        }
    }

    public void stop() {
        // Clearing the gate first also covers a prepare that is still pending. Only playing audio
        // is stopped; paused audio stays in its state.
        allowPlay = false;
        if (mediaPlaying) {
            mediaStop();
        }
    }
}
