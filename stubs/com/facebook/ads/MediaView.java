/*
 * Stand-in for Audience Network's media view: it shows a loaded native ad's media as a solid
 * colour.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Paints a colour instead of the ad's media.
        setBackgroundColor(nativeAd.isAdLoaded() ? Color.DKGRAY : Color.TRANSPARENT);
    }
}
