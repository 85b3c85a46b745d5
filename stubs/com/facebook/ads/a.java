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

public abstract class a {
    final Context mContext;
    final String mPlacementId;
    c mListener;
    boolean mLoaded;

    a(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onError(a.this, new b(1001, "No placement id"));
                } else if (network == null || !network.isConnected()) {
                    mListener.onError(a.this, new b(1000, "Network Error"));
                } else {
                    mLoaded = true;
                    mListener.onAdLoaded(a.this);
                }
            }
        });
    }

    void destroy() {
        mLoaded = false;
        mListener = null;
    }
}
