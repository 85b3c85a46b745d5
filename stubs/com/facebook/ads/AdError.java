/*
 * Stand-in for Audience Network's ad error: its code and message.
 */
package com.facebook.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
