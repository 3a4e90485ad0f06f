/*
 * Callback through which the player reports each new integer playback state.
 */
package com.lantetor.xiaomei.tools.Media;

/**
 * 对播放状态的监听，可用于改变播放图标UI
 */
public interface PlayStateListener {
    void changeState(int state);
}
