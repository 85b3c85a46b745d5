/*
 * Stand-in for Audience Network's native ad. A loaded ad has a title, body, call-to-action and
 * icon; the views given to registerViewForInteraction report clicks until unregisterView().
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends Ad {
    private final List<View> mClickableViews = new ArrayList<View>();

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Sets the drawable at once; the SDK's version takes an ad image and downloads it.
     */
    public static void downloadAndDisplayImage(Drawable icon, ImageView imageView) {
        imageView.setImageDrawable(icon);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void registerViewForInteraction(View rootView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    mListener.onAdClicked(NativeAd.this);
                }
            });
            mClickableViews.add(view);
        }
    }

    public boolean hasCallToAction() {
        return mLoaded;
    }

    public Drawable getAdIcon() {
        // A fixed colour, where the SDK returns the ad's icon image.
        return mLoaded ? new ColorDrawable(0xFF3B5998) : null;
    }

    public String getAdTitle() {
        return mLoaded ? "Ad " + mPlacementId : null;
    }

    public String getAdCallToAction() {
        return mLoaded ? "Install Now" : null;
    }

    public String getAdBody() {
        return mLoaded ? "An ad from placement " + mPlacementId : null;
    }

    public void unregisterView() {
        for (View view : mClickableViews) {
            view.setOnClickListener(null);
        }
        mClickableViews.clear();
    }
}
