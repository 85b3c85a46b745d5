/*
 * Abstract base for native ad adapters. It keeps the activity and AdKey and declares the load,
 * state and destroy operations. It also records whether showAd has run, and subclasses that
 * override showAd call this version so the flag is set.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaren.piano.ad.model.AdKey;

/**
 * 广告适配器
 *
 */

public abstract class NativeAdAdapter {
    static final String EVENT_NATIVE_AD_LOADED = "EVENT_NATIVE_AD_LOADED";
    static final String EVENT_NATIVE_AD_FAILED_TO_LOAD = "EVENT_NATIVE_AD_FAILED_TO_LOAD";
    protected Activity mActivity;
    /**
     * Set by showAd and never reset, so it tells whether this adapter has been shown at least
     * once.
     */
    private boolean isShowed;

    private AdKey mAdKey;

    public NativeAdAdapter(Activity mActivity, AdKey adKey) {
        super();
        this.mActivity = mActivity;
        isShowed = false;
        mAdKey = adKey;
    }

    public abstract boolean isAdLoaded();

    public abstract boolean isAdLoading();

    public abstract void loadAd();

    public void showAd(View parent, RelativeLayout rootView, FrameLayout mediaContainer, TextView titleView,
                       TextView bodyView, ImageView iconView, FrameLayout adChoicesContainer, Button actionButton) {
        isShowed = true;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public abstract void destroy();

    public AdKey getAdKey() {
        return mAdKey;
    }
}
