// Stand-in for the Baidu TTS licence check result: never a success; see README.
package com.baidu.tts.auth;

public class AuthInfo {
    private final TtsError ttsError;

    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    /** Always false: the licence check refuses. */
    public boolean isSuccess() {
        return false;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
