/*
 * Stand-in for Audience Network's native ad. A loaded ad has a title, body, call-to-action and
 * icon; the views given to a(View, List) report clicks until v().
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class k extends a {
    private final List<View> mClickableViews = new ArrayList<View>();

    public k(Context context, String placementId) {
        super(context, placementId);
    }

    public static void a(Drawable icon, ImageView imageView) {
        imageView.setImageDrawable(icon);
    }

    public void a(c listener) {
        mListener = listener;
    }

    public void a(View rootView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    mListener.onAdClicked(k.this);
                }
            });
            mClickableViews.add(view);
        }
    }

    public void c() {
        load();
    }

    public void d() {
        destroy();
    }

    public boolean e() {
        return mLoaded;
    }

    public boolean f() {
        return mLoaded;
    }

    public Drawable g() {
        return mLoaded ? new ColorDrawable(0xFF3B5998) : null;
    }

    public String i() {
        return mLoaded ? "Ad " + mPlacementId : null;
    }

    public String j() {
        return mLoaded ? "Install Now" : null;
    }

    public String k() {
        return mLoaded ? "An ad from placement " + mPlacementId : null;
    }

    public void v() {
        for (View view : mClickableViews) {
            view.setOnClickListener(null);
        }
        mClickableViews.clear();
    }
}
