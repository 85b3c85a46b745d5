/*
 * Wraps the Google Mobile Ads rewarded-video object for one ad key and turns its callbacks into
 * EventBus posts. loadAd either reports an ad that is already loaded at once or starts a single
 * request. That request is guarded by the inherited isLoading flag, which the listener clears on
 * load or on failure. showAd plays a loaded ad or reports failure to show, and the activity
 * lifecycle methods forward to the SDK object until onDestroy releases it.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lansaren.piano.FirebaseHelper;
import com.lansaren.piano.ad.model.AdKey;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import unnamed.EventBus;

/**
 * Each instance reports every result through EventBus.post tagged with _name, while _adId is what the ad
 * request uses.
 */
public class AdmobRewardedVideoAdAdapter extends RewardedVideoAdAdapter {
	private static final String TAG = "AdmobRewardedAdAdapter";

	private String _adId;
	private String _name;
	/**
	 * Set in the constructor and nulled by onDestroy; after that the lifecycle methods skip it,
	 * and showAd and isAdLoaded end up in their catch blocks.
	 */
	private RewardedVideoAd _rewardedVideoAd;

	public AdmobRewardedVideoAdAdapter(Activity activity, AdKey adKey) {
		super(activity, adKey);
		this.isLoading = false;
		// The key string goes to the SDK request, while the key's id only labels the posted
		// events.
		this._adId = adKey.getKey();
		this._name = adKey.getId();
		this._rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);

	}

	@Override
	public void loadAd() {
		Log.d(TAG, "loadAd isAdLoaded = " + _rewardedVideoAd.isLoaded() + " this.isLoading = " + this.isLoading);
		try {
			// An ad that is already loaded is reported straight away, so a caller waiting for the
			// loaded event gets it without a new request.
			if (_rewardedVideoAd.isLoaded()) {
				EventBus.post("EVENT_REWARDED_VIDEO_AD_LOADED", _name);
			} else if (!this.isLoading) {
				this.isLoading = true;
				_rewardedVideoAd.loadAd(this._adId, new AdRequest.Builder().build());

				// A new listener is attached right after each request starts, replacing the one
				// from the previous request.
				_rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
					@Override
					public void onRewardedVideoAdLoaded() {
						Log.d(TAG, "onRewardedVideoAdLoaded");
						// Clearing the flag lets a later loadAd call start the next request once
						// this ad has been used.
						isLoading = false;
						EventBus.post("EVENT_REWARDED_VIDEO_AD_LOADED", AdmobRewardedVideoAdAdapter.this._name);
					}

					@Override
					public void onRewardedVideoAdOpened() {
					}

					@Override
					public void onRewardedVideoStarted() {
					}

					@Override
					public void onRewardedVideoAdClosed() {
						// Closing leaves isLoading alone; the next ad has to be requested through
						// loadAd.
						Log.d(TAG, "onRewardedVideoAdClosed");
						EventBus.post("EVENT_REWARDED_VIDEO_AD_CLOSED", AdmobRewardedVideoAdAdapter.this._name);
					}

					@Override
					public void onRewarded(final RewardItem rewardItem) {
						Log.d(TAG, "onRewarded");
						EventBus.post("EVENT_REWARDED_VIDEO_AD_REWARDED", AdmobRewardedVideoAdAdapter.this._name);
					}

					@Override
					public void onRewardedVideoAdLeftApplication() {
					}

					@Override
					public void onRewardedVideoAdFailedToLoad(int errorCode) {
						// The error code is only logged; subscribers get the event name and _name,
						// not the code.
						Log.e(TAG, "onRewardedVideoAdFailedToLoad i = " + errorCode);
						isLoading = false;
						EventBus.post("EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD", AdmobRewardedVideoAdAdapter.this._name);
					}

					@Override
					public void onRewardedVideoCompleted() {
					}
				});
			}
		} catch (Exception e) {
			// An SDK exception is reported like a load failure, so subscribers still receive a
			// result event.
			Log.e(TAG, "loadAd error", e);
			EventBus.post("EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD", _name);
		}
	}

	@Override
	public boolean showAd() {
		try {
			Log.d(TAG, "showAd isAdLoaded = " + _rewardedVideoAd.isLoaded());
			boolean isAdLoaded = _rewardedVideoAd.isLoaded();
			if (isAdLoaded) {
				// Clearing isLoading before showing lets the next loadAd call start a fresh
				// request.
				this.isLoading = false;
				FirebaseHelper.logEvent("EVENT_SHOW_REWARDED_VIDEO_AD", null);
				_rewardedVideoAd.show();
				return true;
			} else {
				// With no ad ready, the failure event is posted as well as returning false.
				EventBus.post("EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW", _name);
			}
		} catch (Exception e){
			EventBus.post("EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW", _name);
			Log.e(TAG, "showAd error", e);

		}
		return false;
	}

	@Override
	public boolean isAdLoaded() {
		// Defaults to false, so any exception from the SDK reads as not loaded.
		boolean isAdLoaded = false;
		try {
			Log.d(TAG, "isAdLoaded = " + _rewardedVideoAd.isLoaded());
			isAdLoaded = _rewardedVideoAd.isLoaded();
		} catch (Exception e){
			Log.e(TAG, "isAdLoaded error", e);
		}
		return isAdLoaded;
	}

	@Override
	public void onResume(Context context) {
		if (_rewardedVideoAd != null) {
			_rewardedVideoAd.resume(context);
		}
	}

	@Override
	public void onPause(Context context) {
		if (_rewardedVideoAd != null) {
			_rewardedVideoAd.pause(context);
		}
	}

	@Override
	public void onDestroy(Context context) {
		if (_rewardedVideoAd != null) {
			_rewardedVideoAd.destroy(context);
			// Nulling the field turns later resume, pause and destroy calls into no-ops.
			_rewardedVideoAd = null;
		}
	}

}
