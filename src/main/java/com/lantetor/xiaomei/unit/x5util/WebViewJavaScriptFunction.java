/*
 * Single-method callback that receives a string tag when invoked.
 */
package com.lantetor.xiaomei.unit.x5util;

public interface WebViewJavaScriptFunction {
    public void onJsFunctionCalled(String tag);
}
