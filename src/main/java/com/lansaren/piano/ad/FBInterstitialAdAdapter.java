package com.lansaren.piano.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lansaren.piano.ad.model.AdKey;
import com.facebook.ads.a;
import com.facebook.ads.b;
import com.facebook.ads.h;
import com.facebook.ads.i;

import unnamed.wy;

public class FBInterstitialAdAdapter extends InterstitialAdAdapter {

	private static final String TAG = "FBInterstitialAdAdapter";

	private h _ad;

	private boolean mIsLoading = false;

	public FBInterstitialAdAdapter(Activity activity, AdKey adKey) {
		super(activity, adKey);

		// The listener argument is null, and init does not use it anyway.
		init(activity, null);
	}

	@Override
	public void init(Context context, AdListener listener) {
		// Results are tagged with the adapter object itself, not with a name string.
		_ad = new h(context, this.getAdKey().getKey());
		_ad.a(new i() {
			@Override
			public void onError(a ad, b error) {
				// Only error and loaded clear the flag, so a request left unanswered blocks
				// further loads.
				mIsLoading = false;
                wy.a("EVENT_INTERSTITIAL_AD_FAILED_TO_LOAD", FBInterstitialAdAdapter.this);
			}

			@Override
			public void onAdLoaded(a ad) {
				mIsLoading = false;
                wy.a("EVENT_INTERSTITIAL_AD_LOADED", FBInterstitialAdAdapter.this);
			}

			@Override
			public void onAdClicked(a ad) {

			}

			@Override
			public void onLoggingImpression(a ad) {

			}

			@Override
			public void onInterstitialDisplayed(a ad) {

			}

			@Override
			public void onInterstitialDismissed(a ad) {
                wy.a("EVENT_INTERSTITIAL_AD_CLOSED", FBInterstitialAdAdapter.this);
			}

		});
	}

	@Override
	public void loadAd() {
		try {
			// When isAdLoaded would be true, the loaded event fires again and no new request
			// starts.
			if (_ad.b()) {
                wy.a("EVENT_INTERSTITIAL_AD_LOADED", this);
			} else {
				if (!mIsLoading) {
					mIsLoading = true;
					_ad.a();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "loadAd error", e);
		}
	}

	@Override
	public boolean showAd() {
		try {
			if (_ad.b()) {
				_ad.c();
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "showAd error", e);
		}
		return false;
	}

	@Override
	public boolean isAdLoaded() {
        return _ad.b();
	}

	@Override
	public boolean isAdLoading() {
		return mIsLoading;
	}

}
