/*
 * Adapts one Unity Ads placement to the app's interstitial adapter contract and turns SDK
 * readiness, finish and error callbacks into event-bus posts. The placement id comes from the
 * AdKey, and every SDK query, show call and listener registration is keyed by it through AdPlayer.
 * loadAd does not wait for a download: it re-registers the listener, checks readiness once and
 * posts loaded or failed at once. The listener may later post loaded when the placement becomes
 * ready.
 */
package com.lansaren.piano.ad.adapter.unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lansaren.piano.ad.AdPlayer;
import com.lansaren.piano.ad.InterstitialAdAdapter;
import com.lansaren.piano.ad.UnityAdListener;
import com.lansaren.piano.ad.model.AdKey;
import com.unity3d.ads.UnityAds;

import unnamed.EventBus;

public class UnityInterstitialAdAdapter extends InterstitialAdAdapter {

    private static final String TAG = "UnityInterstitialAd";

    private String mAdId;

    /**
     * Registered under mAdId at construction and again at each load. A finish unregisters it, so
     * after one shown ad this adapter gets no more callbacks until the next load.
     */
    private UnityAdListener mUnityAdListener = new UnityAdListener() {

        @Override
        public void onUnityAdsReady() {
            Log.d(TAG, "onUnityAdsReady");
            // This can follow a failed post from loadAd, so subscribers may see failed and then
            // loaded for the same adapter.
            EventBus.post("EVENT_INTERSTITIAL_AD_LOADED", UnityInterstitialAdAdapter.this);
        }

        @Override
        public void onUnityAdsStart() {
            Log.d(TAG, "onUnityAdsStart");
        }

        @Override
        public void onUnityAdsFinish(UnityAds.FinishState finishState) {
            Log.d(TAG, "onUnityAdsFinish finishState = " + finishState);
            EventBus.post("EVENT_INTERSTITIAL_AD_CLOSED", UnityInterstitialAdAdapter.this);
            AdPlayer.removeUnityAdListener(mAdId);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError) {
            Log.d(TAG, "onUnityAdsError unityAdsError = " + unityAdsError);
            // Any SDK error is reported as a load failure, whatever stage it happens in.
            EventBus.post("EVENT_INTERSTITIAL_AD_FAILED_TO_LOAD", UnityInterstitialAdAdapter.this);
        }
    };

    public UnityInterstitialAdAdapter(Activity activity, AdKey key) {
        super(activity, key);
        mAdId = key.getKey();
        // The listener argument is not used by init here, so null is passed.
        init(activity, null);
    }

    @Override
    public void init(Context context, AdListener listener) {
        AdPlayer.addUnityAdListener(mAdId, mUnityAdListener);
    }

    @Override
    public void loadAd() {
        // Registering again is needed because a finished ad removed the listener; without it, no
        // readiness or finish events would reach this adapter.
        init(mActivity, null);
        Log.d(TAG, "load unity ad isLoaded() = " + UnityAds.isReady(mAdId));
        try {
            if (UnityAds.isReady(mAdId)) {
                EventBus.post("EVENT_INTERSTITIAL_AD_LOADED", this);
            } else {
                Log.d(TAG, "load unity ad failed");
                EventBus.post("EVENT_INTERSTITIAL_AD_FAILED_TO_LOAD", this);
            }
        } catch (Exception e) {
            Log.e(TAG, "load unity ad error", e);
        }
    }

    @Override
    public boolean showAd() {
        try {
            // A false result means nothing was shown, either because the SDK is not ready or
            // because show threw.
            if (isAdLoaded()) {
                UnityAds.show(mActivity, mAdId);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "showAd error", e);
        }

        return false;
    }

    @Override
    public boolean isAdLoaded() {
        boolean rst;
        try {
            rst = UnityAds.isInitialized() && UnityAds.isReady(mAdId);
            Log.d(TAG, "isAdLoaded = " + rst);
        } catch (Exception e) {
            Log.e(TAG, "isAdLoaded error", e);
            // Any exception from the SDK counts as not loaded.
            rst = false;
        }

        return rst;
    }

    @Override
    public boolean isAdLoading() {
        // Only the WAITING state counts as loading, so a ready placement reports false here.
        return UnityAds.getPlacementState(mAdId) == UnityAds.PlacementState.WAITING;
    }
}
