/*
 * Stand-in for the Facebook SDK's login behaviour. k tells whether the Facebook app may be used to
 * log in; with no Facebook app here, the stand-in's login screen serves either way.
 */
package com.facebook.login;

public enum LoginBehavior {
    /**
     * The SDK has more behaviours than this one.
     */
    NATIVE_WITH_FALLBACK;

    private boolean k = true;
}
