// Stand-in for the Baidu TTS synthesizer: its licence check refuses, so it never speaks; see README.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.auth.TtsError;

/**
 * The app's temporary licence cannot be had, so the licence check refuses: auth fails, the engine
 * never starts, and every speak reports an error to the listener on the main thread.
 */
public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    /** The code every refused call returns. */
    private static final int LICENCE_REFUSED = -1;
    private static final String REFUSAL = "licence check refused: no valid licence";

    private static SpeechSynthesizer instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile SpeechSynthesizerListener listener;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    /** Nothing is loaded, so the context is not kept. */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** The engine never starts, so settings are not kept. */
    public int setParam(String key, String value) {
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new TtsError(REFUSAL));
    }

    public int initTts(TtsMode mode) {
        return LICENCE_REFUSED;
    }

    public int loadEnglishModel(String textModelFile, String speechModelFile) {
        return LICENCE_REFUSED;
    }

    /** Reports the refusal through the listener's onError and returns a non-zero code. */
    public int speak(String text) {
        main.post(new Runnable() {
            @Override
            public void run() {
                SpeechSynthesizerListener l = listener;
                if (l != null) l.onError("0", new SpeechError(LICENCE_REFUSED, REFUSAL));
            }
        });
        return LICENCE_REFUSED;
    }

    public int stop() {
        return 0;
    }

    public void release() {
    }
}
