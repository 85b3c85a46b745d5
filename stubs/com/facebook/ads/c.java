/*
 * Stand-in for Audience Network's ad listener.
 */
package com.facebook.ads;

public interface c {
    void onError(a ad, b error);

    void onAdLoaded(a ad);

    void onAdClicked(a ad);

    void onLoggingImpression(a ad);
}
