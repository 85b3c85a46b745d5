/*
 * Stand-in for Audience Network's interstitial ad listener.
 */
package com.facebook.ads;

public interface i extends c {
    void onInterstitialDisplayed(a ad);

    void onInterstitialDismissed(a ad);
}
