/*
 * Stand-in for the Google Mobile Ads SDK's rewarded video ad. A load answers on the main looper
 * to the listener set by then: error 1 (invalid request) for an empty ad unit id, 2 (network
 * error) when the device has no active network, else loaded. show() plays the ad through at once,
 * after which it must be loaded again.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Context mContext;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public RewardedVideoAd(Context context) {
        mContext = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Nothing is fetched: a connected device loads any non-empty ad unit id, so the SDK's no-fill
     * failure never comes.
     */
    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (TextUtils.isEmpty(adUnitId)) {
                    mListener.onRewardedVideoAdFailedToLoad(1);
                } else if (network == null || !network.isConnected()) {
                    mListener.onRewardedVideoAdFailedToLoad(2);
                } else {
                    mLoaded = true;
                    mListener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    /**
     * All callbacks fire at once with no video shown; the SDK calls them as the ad plays and
     * closes.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mListener.onRewardedVideoAdOpened();
        mListener.onRewardedVideoStarted();
        mListener.onRewardedVideoCompleted();
        mListener.onRewarded(new RewardItem() {
        });
        mListener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        mLoaded = false;
        mListener = null;
    }
}
