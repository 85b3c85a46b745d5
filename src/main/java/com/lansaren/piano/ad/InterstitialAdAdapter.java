/*
 * Abstract base for interstitial ad adapters. It keeps the activity and AdKey and declares the
 * init, load, state and show operations a concrete adapter must supply. It also defines the event
 * names and a two-callback listener for load results.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.content.Context;

import com.lansaren.piano.ad.model.AdKey;

/**
 * 广告适配器
 *
 */

public abstract class InterstitialAdAdapter {
    static final String EVENT_INTERSTITIAL_AD_LOADED = "EVENT_INTERSTITIAL_AD_LOADED";
    static final String EVENT_INTERSTITIAL_AD_FAILED_TO_LOAD = "EVENT_INTERSTITIAL_AD_FAILED_TO_LOAD";
    static final String EVENT_INTERSTITIAL_AD_CLOSED = "EVENT_INTERSTITIAL_AD_CLOSED";
    private AdKey mAdKey;
    protected Activity mActivity;

    public InterstitialAdAdapter(Activity activity, AdKey adKey) {
        mActivity = activity;
        mAdKey = adKey;
    }

    /**
     * Takes a listener that reports a load result through onAdLoaded or onError.
     */
    public abstract void init(Context context, AdListener listener);

    public abstract boolean isAdLoaded();

    public abstract boolean isAdLoading();

    public abstract void loadAd();

    public abstract boolean showAd();

    public AdKey getAdKey() {
        return mAdKey;
    }

    public interface AdListener {
        void onAdLoaded();

        void onError();
    }
}
