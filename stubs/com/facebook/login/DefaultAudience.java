/*
 * Stand-in for the Facebook SDK's default audience of what the app posts.
 */
package com.facebook.login;

public enum DefaultAudience {
    /**
     * Only FRIENDS is defined, unlike the SDK.
     */
    FRIENDS
}
