/*
 * Shows Heyzap incentivized ads and reports their outcome as event names passed to AdEvents.a,
 * using the same names as AdmobAd. config starts the SDK and installs two listeners. One maps
 * availability and fetch or display failures to loaded, failed-to-load and failed-to-show events,
 * and the other maps a finished or abandoned ad to rewarded or no-reward. loadAd asks the SDK to
 * fetch an ad, and showAd displays one only when it is available.
 */
package com.lansaren.piano.ad;

import android.util.Log;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;

import org.cocos2dx.cpp.AppActivity;

import unnamed.AdEvents;

public class HeyzapAd implements IAd {

    private String TAG = "HeyzapAd";
    private AppActivity _activity;

    @Override
    public void loadAd() {
        IncentivizedAd.fetch();
        Log.d(TAG, "loadAd");
    }

    @Override
    public void showAd() {
        // Checked first, so a missing ad produces the same failed-to-show event the status
        // listener sends instead of a display call with nothing to show.
        if (IncentivizedAd.isAvailable()) {
            IncentivizedAd.display(_activity);
        } else {
            Log.d(TAG, "onFailedToShow");

            AdEvents.a("EVENT_AD_FAILED_TO_SHOW");
        }
    }

    @Override
    public void config(AppActivity activity) {
        // Kept for showAd, which passes it to display; calling showAd before config would pass
        // null.
        _activity = activity;
        /* START INIT CODE. */
        HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", activity);

        // The show, click, hide and audio callbacks are empty, so they send no event.
        IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onShow(String s) {
            }

            @Override
            public void onClick(String s) {
            }

            @Override
            public void onHide(String s) {
            }

            @Override
            public void onFailedToShow(String s) {
                Log.d(TAG, "onFailedToShow " + s);
                AdEvents.a("EVENT_AD_FAILED_TO_SHOW");
            }

            @Override
            public void onAvailable(String s) {
                Log.d(TAG, "onAvailable " + s);
                AdEvents.a("EVENT_AD_LOADED");
            }

            @Override
            public void onFailedToFetch(String s) {
                Log.d(TAG, "onFailedToFetch " + s);
                AdEvents.a("EVENT_AD_FAILED_TO_LOAD");
            }

            @Override
            public void onAudioStarted() {
            }

            @Override
            public void onAudioFinished() {
            }
        });


        // The reward result is reported only through this listener, not from onHide.
        IncentivizedAd.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {
            @Override
            public void onComplete(String s) {
                Log.d(TAG, "onComplete");
                AdEvents.a("EVENT_AD_REWARDED");
            }

            @Override
            public void onIncomplete(String s) {
                Log.d(TAG, "onIncomplete " + s);
                AdEvents.a("EVENT_AD_NO_REWARDED");
            }
        });
    }

    @Override
    public void onResume(AppActivity activity) {

    }

    @Override
    public void onPause(AppActivity activity) {

    }

    @Override
    public void onDestroy(AppActivity activity) {

    }
}
