package com.lansaren.piano.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lansaren.piano.FirebaseHelper;
import com.lansaren.piano.ad.model.AdKey;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import unnamed.EventBus;

/**
 * Rewarded video adapter that guards each load with a 6000 ms timer. The failure event is raised
 * at most once per request, by either the timer or the error callback, whichever comes first.
 */
public class FBRewardedVideoAdAdapter extends RewardedVideoAdAdapter {

    private static final String TAG = "FBRewardedAdAdapter";

    private Handler _handler;
    private TimeoutTask _timeoutTask;
    private RewardedVideoAd _rewardedVideoAd;
    private String _adId;

    private String _name;

    public FBRewardedVideoAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
        isLoading = false;
        _adId = adKey.getKey();
        // Main looper, so the timeout runs on the UI thread whatever thread calls loadAd.
        _handler = new Handler(Looper.getMainLooper());
        _timeoutTask = null;
        // Events carry the id, while the request uses the key.
        _name = adKey.getId();
        initAd();
    }

        /**
         * isLoading stays true after a timeout until the request ends, so a later call meanwhile
         * only re-arms the timer and does not start a second request. Any earlier timer is removed first, so only one is ever
         * pending.
         */
        @Override
    public void loadAd() {
        try {
            Log.d(TAG, "loadAd isAdLoaded = " + _rewardedVideoAd.isAdLoaded());
            if (_rewardedVideoAd.isAdLoaded()) {
                EventBus.post(EVENT_REWARDED_VIDEO_AD_LOADED, _name);
            } else {
                if (!isLoading) {
                    isLoading = true;
                    _rewardedVideoAd.loadAd();
                }

                if (_timeoutTask != null) {
                    _handler.removeCallbacks(_timeoutTask);
                }
                _timeoutTask = new TimeoutTask();
                _handler.postDelayed(_timeoutTask, 6000);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadAd error", e);
            EventBus.post(EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD, _name);
        }
    }

    @Override
    public boolean showAd() {
        try {
            Log.d(TAG, "showAd isAdLoaded = " + _rewardedVideoAd.isAdLoaded());
            if (_rewardedVideoAd.isAdLoaded()) {
                // Cleared whenever a loaded ad is about to be shown, whether or not showing
                // succeeds.
                isLoading = false;
                if (_rewardedVideoAd.show()) {
                    FirebaseHelper.logEvent(EVENT_SHOW_REWARDED_VIDEO_AD, null);
                    return true;
                } else {
                    EventBus.post(EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW, _name);
                    return false;
                }
            } else {
                EventBus.post(EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW, _name);
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "showAd error", e);
            // Try to destroy and init ad.
            try {
                _rewardedVideoAd.destroy();
                initAd();
            } catch (Exception ex) {
                Log.e(TAG, "destroy ad and re-init error", ex);
            }
            // The failure event is raised even when re-initialisation itself fails.
            EventBus.post(EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW, _name);
            return false;
        }
    }

    @Override
    public boolean isAdLoaded() {
        boolean isAdLoaded = false;
        try {
            isAdLoaded = _rewardedVideoAd.isAdLoaded();
            Log.d(TAG, "fb rewarded video ad is loaded ? -> " + isAdLoaded);
        } catch (Exception e) {
            Log.e(TAG, "isAdLoaded error", e);
        }
        return isAdLoaded;
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
        // After this, loadAd and isAdLoaded fall into their catch blocks: a load-failure event and
        // false, respectively. A pending load timeout is dropped.
        _handler.removeCallbacksAndMessages(null);
        if (_rewardedVideoAd != null) {
            _rewardedVideoAd.destroy();
            _rewardedVideoAd = null;
        }
    }

    /**
     * Creates a fresh instance with its own listener. Callbacks are matched by identity, so ones
     * from an instance replaced in showAd are ignored.
     */
    private void initAd() {
        try {
            _rewardedVideoAd = new RewardedVideoAd(mActivity, _adId);

            _rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Rewarded video ad was loaded. Now ready to show.
                    Log.d(TAG, "fb ad loaded");

                    if (ad == _rewardedVideoAd) {
                        if (_timeoutTask != null) {
                            _handler.removeCallbacks(_timeoutTask);
                            _timeoutTask = null;
                        }

                        isLoading = false;
                        EventBus.post(EVENT_REWARDED_VIDEO_AD_LOADED, _name);
                    }
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Rewarded video ad failed to load.
                    Log.e(TAG, "load ad error msg = " + error.getErrorMessage());

                    if (ad == _rewardedVideoAd) {
                        Log.e(TAG, "current ad");
                        // The request is over either way, so a later loadAd starts a new one.
                        // Once the timeout has reported failure, a late error adds no second
                        // event.
                        isLoading = false;
                        if (_timeoutTask != null) {
                            _handler.removeCallbacks(_timeoutTask);
                            _timeoutTask = null;
                            EventBus.post(EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD, _name);
                        }
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onRewardedVideoClosed() {
                    // The Rewarded Video ad was closed - this can occur
                    // during the video
                    // by clicking the X button, or after completion.
                    EventBus.post(EVENT_REWARDED_VIDEO_AD_CLOSED, _name);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Called after rewardedVideo has finished playing
                    // completely.
                    EventBus.post(EVENT_REWARDED_VIDEO_AD_REWARDED, _name);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

            });
        } catch (Exception e) {
            Log.e(TAG, "initAd error", e);
        }
    }

    class TimeoutTask implements Runnable {

        @Override
        public void run() {
            // Acts only if no outcome arrived first. isLoading is left set until the request
            // ends; see loadAd.
            if (isLoading) {
                _timeoutTask = null;
                Log.e(TAG, "load fb ad timeout");
                com.lansaren.piano.Log.d(TAG, "FB激励视频加载超时 " + _name);
                EventBus.post(EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD, _name);
            }
        }
    }
}
