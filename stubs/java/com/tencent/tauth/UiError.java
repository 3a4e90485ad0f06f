// Stand-in for the QQ SDK's error.
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;

    UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
