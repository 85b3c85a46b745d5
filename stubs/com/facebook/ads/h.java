/*
 * Stand-in for Audience Network's interstitial ad: c() shows it through at once, displayed then
 * dismissed.
 */
package com.facebook.ads;

import android.content.Context;

public class h extends a {

    public h(Context context, String placementId) {
        super(context, placementId);
    }

    public void a(i listener) {
        mListener = listener;
    }

    public void a() {
        load();
    }

    public boolean b() {
        return mLoaded;
    }

    public boolean c() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        i listener = (i) mListener;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
