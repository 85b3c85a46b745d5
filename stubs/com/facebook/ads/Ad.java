/*
 * Stand-in for an Audience Network ad. A load answers on the main looper: an error for an empty
 * placement id or when the device has no active network, else loaded. A shown ad must be loaded
 * again; a destroyed one reports nothing more.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class Ad {
    final Context mContext;
    final String mPlacementId;
    AdListener mListener;
    boolean mLoaded;

    Ad(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    /**
     * Nothing is fetched: a connected device loads any non-empty placement id, so no-fill never
     * happens here.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onError(Ad.this, new AdError(1001, "No placement id"));
                } else if (network == null || !network.isConnected()) {
                    mListener.onError(Ad.this, new AdError(1000, "Network Error"));
                } else {
                    mLoaded = true;
                    mListener.onAdLoaded(Ad.this);
                }
            }
        });
    }

    public void destroy() {
        mLoaded = false;
        mListener = null;
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }
}
