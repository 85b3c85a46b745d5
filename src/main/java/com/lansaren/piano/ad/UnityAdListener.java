/*
 * Callbacks for one Unity ad placement: readiness, start, finish with its state, and errors.
 */
package com.lansaren.piano.ad;

import com.unity3d.ads.UnityAds;

public interface UnityAdListener {

    void onUnityAdsReady();

    void onUnityAdsStart();

    void onUnityAdsFinish(UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError unityAdsError);
}
