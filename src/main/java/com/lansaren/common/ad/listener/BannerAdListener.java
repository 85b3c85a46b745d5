/*
 * Callback interface through which a banner ad adapter reports load success or failure, display
 * and clicks.
 */
package com.lansaren.common.ad.listener;

import com.lansaren.common.ad.adapter.BannerAdAdapter;

public interface BannerAdListener {
    void onAdLoaded(BannerAdAdapter ad);

    void onAdFailedLoad(BannerAdAdapter ad, int errorCode);

    void onAdShowed(BannerAdAdapter ad);

    void onAdClicked(BannerAdAdapter ad);
}
