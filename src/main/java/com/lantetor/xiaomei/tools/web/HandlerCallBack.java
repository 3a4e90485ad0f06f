package com.lantetor.xiaomei.tools.web;

/**
 * A CallBack whose methods WebService calls on the main thread, so they may touch views.
 */
public abstract class HandlerCallBack implements CallBack {

    @Override
    public void success(String result) {
    }

    @Override
    public void error(String msg) {
    }
}
