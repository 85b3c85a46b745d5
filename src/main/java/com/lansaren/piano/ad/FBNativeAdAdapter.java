/*
 * Wraps a Facebook NativeAd for the given AdKey, posts load success or failure as bus events that
 * carry this adapter, and fills caller-supplied views with the ad's media, title, body, icon,
 * AdChoices and call to action. The constructor attaches the listener. loadAd starts a request or
 * reports an ad that is already loaded, showAd binds the views and registers the clickable ones,
 * and destroy releases the ad and its MediaView. After destroy the ad is null: loadAd does
 * nothing, isAdLoaded returns false, and showAd's failure is caught and logged.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaren.piano.ad.model.AdKey;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventBus;

/**
 * 广告适配器
 *
 */

public class FBNativeAdAdapter extends NativeAdAdapter {
    private static final String TAG = "FBNativeAdAdapter";

    /**
     * Created in the constructor and set to null only by destroy; loadAd and isAdLoaded check for
     * null, but showAd does not.
     */
    private NativeAd mNativeAd = null;

    /**
     * Holds the view made by the last showAd that was given a media container, so the next showAd
     * or destroy can detach it from wherever it was added.
     */
    private MediaView mMediaView = null;

    /**
     * True from the start of a request until onAdLoaded, onError or an exception thrown by loadAd
     * clears it.
     */
    private boolean mAdLoading = false;

    public FBNativeAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
        mNativeAd = new NativeAd(activity, adKey.getKey());
        // Both outcome callbacks clear the loading flag before posting, so a subscriber that calls
        // isAdLoading sees false.
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                mAdLoading = false;
                Log.e(TAG, "native ad onError, code = " + adError.getErrorCode() + " message = " + adError.getErrorMessage());
                EventBus.post(EVENT_NATIVE_AD_FAILED_TO_LOAD, FBNativeAdAdapter.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "native ad onAdLoaded");
                mAdLoading = false;
                EventBus.post(EVENT_NATIVE_AD_LOADED, FBNativeAdAdapter.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "native ad onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "native ad onLoggingImpression");
            }
        });
    }

    @Override
    public void loadAd() {
        if (mNativeAd != null) {
            // An ad that is already loaded is reported at once with the same event as a fresh
            // load, and no new request is made.
            if (mNativeAd.isAdLoaded()) {
                mAdLoading = false;
                EventBus.post(EVENT_NATIVE_AD_LOADED, FBNativeAdAdapter.this);
            } else {

                try {
                    // Set before the request, so the catch below can reset it if loadAd throws.
                    mAdLoading = true;
                    mNativeAd.loadAd();
                } catch (Exception e) {
                    Log.e(TAG, "loadAd error", e);
                    mAdLoading = false;
                    EventBus.post(EVENT_NATIVE_AD_FAILED_TO_LOAD, FBNativeAdAdapter.this);
                }
            }
        }
    }

    @Override
    public boolean isAdLoaded() {
        return mNativeAd != null && mNativeAd.isAdLoaded();
    }

    @Override
    public boolean isAdLoading() {
        return mAdLoading;
    }

    @Override
    public void destroy() {
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
        // The MediaView is detached only while it has a parent, and the cast relies on that parent
        // being a FrameLayout, as showAd adds it to one.
        if (mMediaView != null && mMediaView.getParent() != null) {
            ((FrameLayout) mMediaView.getParent()).removeView(mMediaView);
            mMediaView = null;
        }
    }

    @Override
    public void showAd(View parent, RelativeLayout rootView, FrameLayout mediaContainer, TextView titleView,
                       TextView bodyView, ImageView iconView, FrameLayout adChoicesContainer, Button actionButton) {
        // The base call marks the adapter as shown before any binding, so isShowed is true even
        // when the binding below fails.
        super.showAd(parent, rootView, mediaContainer, titleView, bodyView, iconView, adChoicesContainer, actionButton);
        Log.d(TAG, "showAd");
        // An exception anywhere in the binding is logged and swallowed, which can leave the views
        // only partly filled.
        try {
            // Unregister last ad
            mNativeAd.unregisterView();
            if (mediaContainer != null) {
                mediaContainer.removeAllViews();
                // The previous MediaView may sit in a different container, so it is removed from
                // its own parent as well as this container being cleared.
                if (mMediaView != null && mMediaView.getParent() != null) {
                    ((FrameLayout) mMediaView.getParent()).removeView(mMediaView);
                }
                mediaContainer.setBackgroundResource(0);
                // The new MediaView fills the whole container.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Create native UI using the ad metadata.
                mMediaView = new MediaView(mActivity);
                mediaContainer.addView(mMediaView, layoutParams);
                mMediaView.setNativeAd(mNativeAd);
            }
            // Only the title, the body and a visible call-to-action button go into this list; the
            // icon, media and AdChoices views are filled but not added to it.
            List<View> clickableViews = new ArrayList<>();
            if (iconView != null) {
                NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), iconView);
            }
            if (titleView != null) {
                titleView.setText(mNativeAd.getAdTitle());
                // Single line plus selected and focusable state lets long titles scroll as a
                // marquee instead of just being cut off.
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSingleLine(true);
                titleView.setSelected(true);
                titleView.setFocusable(true);
                titleView.setFocusableInTouchMode(true);
                clickableViews.add(titleView);
            }
            if (bodyView != null) {
                bodyView.setText(mNativeAd.getAdBody());
                bodyView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                bodyView.setSingleLine(true);
                bodyView.setSelected(true);
                bodyView.setFocusable(true);
                bodyView.setFocusableInTouchMode(true);
                clickableViews.add(bodyView);
            }
            if (adChoicesContainer != null) {
                adChoicesContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(mActivity, mNativeAd, true);
                adChoicesContainer.addView(adChoicesView);
            }

            if (actionButton != null) {
                // With no call to action the button is made INVISIBLE, so it keeps its layout
                // space, and it is left out of the clickable views.
                if (mNativeAd.hasCallToAction()) {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(mNativeAd.getAdCallToAction());
                    clickableViews.add(actionButton);
                } else {
                    actionButton.setVisibility(View.INVISIBLE);
                }
            }

            // Registration uses rootView; the parent argument is only passed on to the base class.
            mNativeAd.registerViewForInteraction(rootView, clickableViews);
        } catch (Exception e) {
            Log.e(TAG, "showAd error", e);
        }
    }
}
