/*
 * Stand-in for Audience Network's rewarded video ad: show() plays it through at once, completed
 * then closed.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends Ad {

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    /**
     * Completes and closes at once, with no video played.
     */
    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        RewardedVideoAdListener listener = (RewardedVideoAdListener) mListener;
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
        return true;
    }
}
