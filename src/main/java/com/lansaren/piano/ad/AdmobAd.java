/*
 * Shows AdMob rewarded videos and turns the SDK's listener callbacks into ad event names passed to
 * AdEvents.a. config initialises MobileAds and registers this object as the listener. It must run
 * before showAd or any lifecycle call, since they all use the ad instance it creates. showAd plays
 * only an ad that is already loaded and otherwise reports a failure to show.
 */
package com.lansaren.piano.ad;

import android.util.Log;

import com.lansaren.piano.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.cpp.AppActivity;

import unnamed.AdEvents;

public class AdmobAd implements IAd, RewardedVideoAdListener {

    private String TAG = "AdmobAd";
    private AppActivity _activity;
    private RewardedVideoAd _ad;
    /**
     * True once the current showing has granted a reward; read on close to choose between the
     * rewarded and the no-reward outcome.
     */
    private boolean _isComplete = false;

    @Override
    public void config(AppActivity activity) {
        _activity = activity;
        MobileAds.initialize(activity, activity.getString(R.string.firebase_app_id));

        // Use an activity context to get the rewarded video instance.
        _ad = MobileAds.getRewardedVideoAdInstance(activity);
        _ad.setRewardedVideoAdListener(this);
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void showAd() {
        // Reset for each showing so that a reward from an earlier ad cannot hide a close without
        // reward.
        _isComplete = false;
        if (_ad.isLoaded()) {
            _ad.show();
        } else {
            Log.d(TAG, "onFailedToShow");

            AdEvents.a("EVENT_AD_FAILED_TO_SHOW");
        }
    }

    @Override
    public void onResume(AppActivity activity) {
        _ad.resume(activity);
    }

    @Override
    public void onPause(AppActivity activity) {
        _ad.pause(activity);
    }

    @Override
    public void onDestroy(AppActivity activity) {
        _ad.destroy(activity);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d(TAG, "onRewarded");
        AdEvents.a("EVENT_AD_REWARDED");
        _isComplete = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Example: the player closes the video before onRewarded runs, so the flag is still false
        // and a no-reward event follows; if onRewarded ran first, only the rewarded event has been
        // sent.
        if (!_isComplete) {
            AdEvents.a("EVENT_AD_NO_REWARDED");
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // The error code i is not passed on, so every load failure produces the same event.
        AdEvents.a("EVENT_AD_FAILED_TO_LOAD");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        AdEvents.a("EVENT_AD_LOADED");
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
