package com.lantetor.xiaomei.tools.web;

/**
 * Reply of a WebService request. Both success methods are called for every reply, the raw one
 * first; error is called only when no reply arrived. Runs on the request's worker thread.
 */
public interface CallBack {

    /**
     * @param result the whole reply body
     */
    void success(String result);

    /**
     * @param code    the envelope's code (200 OK, 204 no more data)
     * @param message the envelope's message
     * @param data    the envelope's data: JSON text of an object or array, the bare value
     *                otherwise, null when absent
     */
    void success(int code, String message, String data);

    /**
     * @param msg why the request got no reply
     */
    void error(String msg);
}
