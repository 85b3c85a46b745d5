/*
 * Stand-in for Audience Network's rewarded video ad listener.
 */
package com.facebook.ads;

public interface n extends c {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
