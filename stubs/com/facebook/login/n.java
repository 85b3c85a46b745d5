/*
 * Stand-in for the Facebook SDK's login result: a() is the new access token.
 */
package com.facebook.login;

import unnamed.je;

public class n {
    private final je mAccessToken;

    public n(je accessToken) {
        mAccessToken = accessToken;
    }

    public je a() {
        return mAccessToken;
    }
}
