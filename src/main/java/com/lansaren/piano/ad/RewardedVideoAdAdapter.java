/*
 * Abstract base for rewarded video adapters. It holds the activity and AdKey, names the events
 * subclasses post, and declares load, show and lifecycle hooks. The loading flag lives here so
 * that isAdLoading works the same way for every subclass.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.content.Context;

import com.lansaren.piano.ad.model.AdKey;

/**
 * 视屏广告适配器
 *
 */

public abstract class RewardedVideoAdAdapter {
    static final String EVENT_REWARDED_VIDEO_AD_LOADED = "EVENT_REWARDED_VIDEO_AD_LOADED";
    static final String EVENT_SHOW_REWARDED_VIDEO_AD = "EVENT_SHOW_REWARDED_VIDEO_AD";
    static final String EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD = "EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD";
    static final String EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW = "EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW";
    static final String EVENT_REWARDED_VIDEO_AD_CLOSED = "EVENT_REWARDED_VIDEO_AD_CLOSED";
    static final String EVENT_REWARDED_VIDEO_AD_REWARDED = "EVENT_REWARDED_VIDEO_AD_REWARDED";
    private AdKey mAdKey;
    protected Activity mActivity;
    /**
     * This class never assigns it, so it starts false and changes only when a subclass sets it
     * around a request.
     */
    protected boolean isLoading;
    /**
     * Nothing here changes it, so isAuto returns false unless a subclass assigns it.
     */
    protected boolean isAuto = false;

    public RewardedVideoAdAdapter(Activity activity, AdKey adKey) {
        mActivity = activity;
        mAdKey = adKey;
    }

    public abstract void loadAd();

    public abstract boolean showAd();

    public abstract boolean isAdLoaded();

    public abstract void onResume(Context context);

    public abstract void onPause(Context context);

    public abstract void onDestroy(Context context);

    public AdKey getAdKey() {
        return mAdKey;
    }

    public boolean isAdLoading() {
        return isLoading;
    }

    public boolean isAuto() {
        return isAuto;
    }
}
