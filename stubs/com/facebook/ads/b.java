/*
 * Stand-in for Audience Network's ad error: a() the code, b() the message.
 */
package com.facebook.ads;

public class b {
    private final int mCode;
    private final String mMessage;

    b(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int a() {
        return mCode;
    }

    public String b() {
        return mMessage;
    }
}
