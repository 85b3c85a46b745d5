/*
 * Stand-in for Audience Network's rewarded video ad: b() plays it through at once, completed
 * then closed.
 */
package com.facebook.ads;

import android.content.Context;

public class m extends a {

    public m(Context context, String placementId) {
        super(context, placementId);
    }

    public void a(n listener) {
        mListener = listener;
    }

    public void a() {
        load();
    }

    public boolean b() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        n listener = (n) mListener;
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
        return true;
    }

    public void c() {
        destroy();
    }

    public boolean d() {
        return mLoaded;
    }
}
