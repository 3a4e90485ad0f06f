/*
 * Lazily created singleton that plays spot audio through a MediaPlayer and speaks text through the
 * Baidu SpeechSynthesizer, with speech taking priority. playTTs pauses running media, and media
 * prepared or paused during speech is started in onSpeechFinish when isPlayMediaPlayer is still
 * set. playMedia toggles pause or resume for the current spot's audio URL; otherwise it stops,
 * checks for a coupon on paid spots, updates the floating window and prepares the new audio
 * asynchronously. An integer state (-1 initial, 0 preparing, 1 playing, 2 paused, 3 completed, 4
 * stopped) is pushed to the registered listener and the floating window, and is read by PlayUtil.
 * A one-second Timer reports the progress percent. The constructor copies the model files to
 * storage before the synthesizer is configured with their paths.
 */
package com.lantetor.xiaomei.tools.Media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.lantetor.xiaomei.activities.MapActivity;
import com.lantetor.xiaomei.application.MyApplication;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.tools.ActivityController;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.FloatWindow;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.UtilPublic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Describe 对Mediaplayer的封装包裹MediaPlayer & Tts
 */


public class XmPlayer implements SpeechSynthesizerListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private final String TAG = "XM_LOG";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static XmPlayer xmPlayer;
    private Context context;
    /**
     * Set once in initialEnv to a folder on external storage. initialTts builds every model and
     * license path from it.
     */
    private String mSampleDirPath;
    //tts相关
    private String speakContent;
    private SpeechSynthesizer mSpeechSynthesizer;
    private String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private String LICENSE_FILE_NAME = "temp_license";
    private String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    private String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
    /**
     * True from a speak call or a progress callback until onSpeechFinish. While it is set,
     * onPrepared does not auto-start media, and mediaStart leaves the state and flags untouched.
     */
    private boolean isPlayTTs = false;
    //MediaPlayer相关
    private MediaPlayer mediaPlayer;
    /**
     * Marks media that should play. onSpeechFinish starts the player when this is true, and
     * completion or stop clears it.
     */
    private boolean isPlayMediaPlayer = false;
    private boolean isAutoPlay = true;//是否在音频加载完毕后直接播放
    /**
     * Replaced only when playMedia receives exactly one listener; otherwise the previous listener
     * stays.
     */
    private PlayStateListener playListener;

    //记录当前播放的景点
    private Spot spot;
    private int progress;

    private boolean mediaPlaying = false;//音频播放状态记录,
    private boolean voiceUsing = false;//是否有音频(或者其他声音)播放状态记录

    /**
     * Codes: -1 initial, 0 preparing, 1 playing, 2 paused, 3 completed, 4 stopped.
     */
    private int state = -1;


    /**
     * At most one Timer exists. startTimer creates it if it is absent, and stopTimer cancels and
     * clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private Timer timer;


    /**
     * initialEnv must run before initialTts, because the synthesizer parameters point at the files
     * it copies.
     */
    private XmPlayer() {
        context = MyApplication.getmApplication();
        //初始化TTS
        initialEnv();
        initialTts();
        //初始化MediaPlayer
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public static XmPlayer getInstance() {
        if (xmPlayer == null)
            xmPlayer = new XmPlayer();
        return xmPlayer;
    }


    /**
     * tts播放文本
     */
    public void playTTs(String content) {
        //判断
        if (TextUtils.isEmpty(content))
            return;
        // mediaPause only pauses from state 1. isPlayMediaPlayer is left set, so onSpeechFinish
        // resumes the paused audio afterwards.
        if (mediaPlayer.isPlaying()) {
            mediaPause();
        }
        // Stops the previous utterance so the new text replaces it rather than queueing behind it.
        if (isPlayTTs)
            mSpeechSynthesizer.stop();
        mSpeechSynthesizer.speak(content);
        isPlayTTs = true;
        voiceUsing = true;
        mediaPlaying = false;
    }


    public void playMedia(final Spot mSpot, PlayStateListener... playStateListener) {
        // A null spot or an empty audio URL returns without touching the player.
        if (mSpot != null && !TextUtils.isEmpty(mSpot.getAudioUrls())) {
        } else {
            return;
        }
        //判断之前的音频和现在播放的音频是否相同
        boolean isCurrentSpot = spot != null && mSpot.getAudioUrls().equals(spot.getAudioUrls());

        //如果算同一个音频，直接进行暂停
        if (isCurrentSpot && state == 1) {
            xmPlayer.mediaPause();
        } else if (isCurrentSpot && state == 2) {
            xmPlayer.mediaStart();
        } else {
            xmPlayer.mediaStop();
            // A paid spot needs a non-empty "haveCoupon" value. Without it, the coupons are shown
            // and the method returns, and the previous audio has already been stopped.
            if (!mSpot.isFree()){
                Coupon coupon = Coupon.getInstance();
                String ishvae = SharePreferenceData.getInstance().getShareData("haveCoupon");
                if (TextUtils.isEmpty(ishvae)){
                    coupon.showCoupons();
                    return;
                }
            }
            FloatWindow floatWindowInstance = FloatWindow.getInstance();
            // The floating window is closed while the current activity's local class name is
            // activities.MapActivity and opened elsewhere.
            if (ActivityController.getCurrentActivity().getLocalClassName().equals("activities.MapActivity")) {
                floatWindowInstance.closeFloat();
            } else {
                floatWindowInstance.openFloat();
            }
            if (MapActivity.getInstance() != null)
                MapActivity.getInstance().setTime();
            // Set before preparing, so audio that finishes preparing during speech is started by
            // onSpeechFinish.
            isPlayMediaPlayer = true;
            if (playStateListener.length == 1)
                playListener = playStateListener[0];
            //比较好的是加入对当前准备的音频管理,现在使用是否为同一Spot判别是否开始播放
            setSpot(mSpot);

            //进行悬浮窗的操作
            floatWindowInstance.changePhoto(mSpot.getThumb());
            //进行异步prepare
            startPrepareMediaPlayer(UtilPublic.getUrlFromLocal(mSpot.getAudioUrls()));
        }
    }

    /**
     * 开始播放
     */
    public void mediaStart() {
        // The progress timer starts even while speech is active.
        mediaPlayer.start();
        startTimer();
        // During speech the state stays unchanged, so listeners do not see state 1.
        if (isPlayTTs) {
            return;
        }
        setState(1);
        isPlayMediaPlayer = true;
        isAutoPlay = true;
        mediaPlaying = true;
        voiceUsing = true;
    }

    /**
     * 播放暂停
     */
    public void mediaPause() {
        // Only state 1 moves to paused (2); in any other state just mediaPlaying is cleared.
        if (state == 1) {
            mediaPlayer.pause();
            setState(2);
        }
        mediaPlaying = false;
    }

    /**
     * 播放停止
     */
    public void mediaStop() {
        // Clearing spot means the next playMedia call takes the full prepare path for any spot.
        mediaPlayer.stop();
        setState(4);
        spot = null;
        isPlayMediaPlayer = false;
        mediaPlaying = false;
        voiceUsing = false;
    }

    /**
     * 取消Prepared后直接播放的功能，调用该方法后Prepared状态则需手动开始播放
     */
    public void cancelAutoPlay() {
        // One-shot: onPrepared restores auto-play after the next preparation completes.
        isAutoPlay = false;
    }

    public void setAutoPlay() {
        isAutoPlay = true;
    }

    private void startPrepareMediaPlayer(String path) {
        // reset() returns the player to idle so setDataSource is allowed from any state. Audio that
        // cannot be opened is not prepared, and speech end does not start it.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            isPlayMediaPlayer = false;
            return;
        }
        // State 0 is reported only after setDataSource succeeded, so the row shows loading until
        // onPrepared.
        setState(0);
        mediaPlayer.prepareAsync();
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        // With speech active, isPlayMediaPlayer becomes isAutoPlay, so the audio starts after
        // speech. After cancelAutoPlay it becomes false, and the audio waits for a manual
        // mediaStart.
        if (!isPlayTTs && isAutoPlay) {
            mediaStart();
        } else {
            isPlayMediaPlayer = isAutoPlay;
        }
        //恢复为默认的自动播放
        isAutoPlay = true;
    }

    /**
     * 音频播放完毕后
     *
     * @param mp
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
    // Only a playing player moves to completed (3). Clearing isPlayMediaPlayer keeps a later
    // speech finish from restarting the audio.
    if (!mp.isPlaying() && state == 1) {
            setState(3);
        }
        isPlayMediaPlayer = false;
        mediaPlaying = false;
        voiceUsing = false;
    }

    /**
     * Sends the broadcast through the MapActivity instance, which must exist at that point.
     */
    private void stopProcessTimer() {
        Intent intent = new Intent();
        intent.putExtra("broadcastMark", ConstantUtil.STOP_PLAY_PROGRESS);
        intent.setAction(ConstantUtil.ALL_BROADCAST_RECEIVER);
        MapActivity.getInstance().sendBroadcast(intent);

    }

    public boolean isMediaPlaying() {
        return mediaPlaying;
    }


    @Override
    public void onSpeechStart(String utteranceId) {
    }

    /**
     * TTS播放完毕
     *
     * @param utteranceId
     */
    @Override
    public void onSpeechFinish(String utteranceId) {
        Log.v(TAG, "tts播放完成" + isPlayMediaPlayer);
        isPlayTTs = false;
        voiceUsing = false;
        // Resumes media that was waiting for speech to finish; mediaStart marks the voice in use.
        if (isPlayMediaPlayer) {
            mediaStart();
        }
        // Resets the text kept for the private speak method.
        speakContent = null;
    }

    public boolean isVoiceUsing() {
        return voiceUsing;
    }

    /**
     * State 4 is always reported. The player and the synthesizer are stopped only while voiceUsing
     * is true, which mediaPause does not clear.
     */
    public void finishAll() {
        stopTimer();
        setState(4);
        if (isVoiceUsing()) {
            mediaStop();
            mSpeechSynthesizer.stop();
            voiceUsing = false;
        }
    }

    /**
     * isCover is false throughout, so files already present in the folder are kept as they are.
     * The English models come from the assets "english/" folder but land flat in the same
     * directory.
     */
    private void initialEnv() {
        if (mSampleDirPath == null) {
            mSampleDirPath = Environment.getExternalStorageDirectory().toString() + "/baiduTTS";
        }
        makeDir(mSampleDirPath);
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "bd_etts_speech_male.dat", mSampleDirPath + "/"
                + "bd_etts_speech_male.dat");
        copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
        copyFromAssetsToSdcard(false, LICENSE_FILE_NAME, mSampleDirPath + "/"
                + LICENSE_FILE_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/"
                + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "english/" + "bd_etts_speech_male_en.dat", mSampleDirPath + "/"
                + "bd_etts_speech_male_en.dat");
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/"
                + ENGLISH_TEXT_MODEL_NAME);
    }

    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 将sample工程需要的资源文件拷贝到SD卡中使用
     *
     * @param isCover  是否覆盖已存在的目标文件
     * @param source
     * @param dest
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        // The condition reduces to isCover || !file.exists().
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getResources().getAssets().open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
                // nothing and continues.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally, each in its own try, so a failure closing
                // one still closes the other.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private void initialTts() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        // These paths must match the destinations used in initialEnv.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, mSampleDirPath + "/"
                + LICENSE_FILE_NAME);

        mSpeechSynthesizer.setAppId("YOUR_BAIDU_TTS_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_BAIDU_TTS_API_KEY",
                "YOUR_BAIDU_TTS_SECRET_KEY");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
                SpeechSynthesizer.MIX_MODE_DEFAULT);
        // The auth result is only logged; initTts and the English model load run whether or not it
        // succeeded.
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
        if (authInfo.isSuccess()) {
            Log.v("nima", "auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Log.v("nima", "auth failed errorMsg=" + errorMsg);
        }
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        mSpeechSynthesizer.loadEnglishModel(mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath
                + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
    }

    /**
     * Stops the synthesizer only; isPlayTTs and voiceUsing keep their values.
     */
    protected void StopTts() {
        Log.v(TAG, "tts播放停止");
        mSpeechSynthesizer.stop();
    }

    public void onDestroy() {
        Log.v(TAG, "tts销毁");
        // The timer is cancelled first, so its task stops querying the player before release.
        stopTimer();
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.release();
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        // Each progress callback sets the speech flag again, even for an utterance started
        // elsewhere.
        isPlayTTs = true;
    }

    private void speak() {
        mSpeechSynthesizer.speak(speakContent);
        isPlayTTs = true;
        Log.v(TAG, "TTS 开始播放");
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // A failed utterance has ended too, so speech no longer holds back media or the guide.
        onSpeechFinish(utteranceId);
    }


    public int getState() {
        return state;
    }

    /**
     * The floating window is notified only when a listener is registered, together with it.
     */
    public void setState(int state) {
        this.state = state;
        if (playListener != null) {
            playListener.changeState(state);
            FloatWindow.getInstance().changeState(state);
        }
    }

    public Spot getSpot() {
        return spot;
    }

    public void setSpot(Spot spot) {
        this.spot = spot;
    }

    public int getProgress() {
        // Example: 30000 ms into 120000 ms gives 30000*100/120000+1 = 26, and the end gives 101.
        // position*100 stays within int up to 21474836 ms. A duration of 0 or less returns 0.
        if (mediaPlayer != null && mediaPlayer.getDuration() > 0)
            return mediaPlayer.getCurrentPosition()*100/mediaPlayer.getDuration()+1;
        return 0;
    }

    private void startTimer() {

        final FloatWindow floatWindow = FloatWindow.getInstance();
        if (timer == null) {
            timer = new Timer();
            // The task runs immediately and then every 1000 ms on the Timer's own thread, not on
            // the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A duration of 0 is skipped, which avoids dividing by zero before the audio
                    // is prepared.
                    if (mediaPlayer == null || mediaPlayer.getDuration() == 0)
                        return;
                    int percent = mediaPlayer.getCurrentPosition()*100/mediaPlayer.getDuration()+1;
                    setProgress(percent);
                    if (FloatWindow.isShow)
                        floatWindow.setProgressView(percent);
                }
            }, 0, 1000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared to let startTimer
            // create a new one.
            timer.cancel();
            timer = null;
        }
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
