/*
 * Wraps a Facebook ads SDK interstitial for one ad key and turns its listener callbacks into
 * EventBus posts that carry this adapter as payload. The constructor builds the ad through init.
 * loadAd starts at most one request at a time using mIsLoading, which the listener clears on load
 * or error, and showAd shows the ad only once it has loaded.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lansaren.piano.ad.model.AdKey;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import unnamed.EventBus;

public class FBInterstitialAdAdapter extends InterstitialAdAdapter {

	private static final String TAG = "FBInterstitialAdAdapter";

	private InterstitialAd _ad;

	/**
	 * True from the moment loadAd starts a request until onError or onAdLoaded fires; isAdLoading
	 * reports it.
	 */
	private boolean mIsLoading = false;

	public FBInterstitialAdAdapter(Activity activity, AdKey adKey) {
		super(activity, adKey);

		init(activity, null);
	}

	@Override
	public void init(Context context, AdListener listener) {
		// Each call builds a new ad from the key string, so the listener below is attached to that
		// ad.
		_ad = new InterstitialAd(context, this.getAdKey().getKey());
		_ad.setAdListener(new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				mIsLoading = false;
                // The adapter object itself is the payload, so subscribers can tell which adapter
                // an event came from.
                EventBus.post("EVENT_INTERSTITIAL_AD_FAILED_TO_LOAD", FBInterstitialAdAdapter.this);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				mIsLoading = false;
                EventBus.post("EVENT_INTERSTITIAL_AD_LOADED", FBInterstitialAdAdapter.this);
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
                // Dismissal does not start a new load; loadAd has to be called again.
                EventBus.post("EVENT_INTERSTITIAL_AD_CLOSED", FBInterstitialAdAdapter.this);
			}

		});
	}

	@Override
	public void loadAd() {
		try {
			// An ad that is already loaded is reported at once instead of being requested again.
			if (_ad.isAdLoaded()) {
                EventBus.post("EVENT_INTERSTITIAL_AD_LOADED", this);
			} else {
				if (!mIsLoading) {
					mIsLoading = true;
					_ad.loadAd();
				}
			}
		} catch (Exception e) {
			// A failure here is only logged; no failure event is posted.
			Log.e(TAG, "loadAd error", e);
		}
	}

	@Override
	public boolean showAd() {
		try {
			// An ad that has not loaded returns false without posting any event.
			if (_ad.isAdLoaded()) {
				_ad.show();
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "showAd error", e);
		}
		return false;
	}

	@Override
	public boolean isAdLoaded() {
        // Unlike the other methods, this one does not catch exceptions from the SDK.
        return _ad.isAdLoaded();
	}

	@Override
	public boolean isAdLoading() {
		return mIsLoading;
	}

}
