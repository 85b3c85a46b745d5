/*
 * Stand-in for Audience Network's interstitial ad: show() shows it through at once, displayed
 * then dismissed.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * Dismissed fires at once here, not when the person closes the ad.
     */
    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        InterstitialAdListener listener = (InterstitialAdListener) mListener;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
