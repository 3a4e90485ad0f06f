package com.lantetor.xiaomei.tools.web;

/**
 * A CallBack that only needs the envelope; runs on the request's worker thread.
 */
public abstract class SimpleCallBack implements CallBack {

    @Override
    public void success(String result) {
    }

    @Override
    public void error(String msg) {
    }
}
