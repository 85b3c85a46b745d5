/*
 * Stand-in for the Facebook SDK's login manager. A login starts the stand-in's login screen for
 * result; its answer reaches the callbacks through each callback manager's a(int, int, Intent).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.je;
import unnamed.jj;
import unnamed.jl;

public class l {
    public static final int REQUEST_CODE = 64206;
    private static l sInstance;

    public static synchronized l c() {
        if (sInstance == null) {
            sInstance = new l();
        }
        return sInstance;
    }

    /**
     * The audience only matters for posts, which nothing here makes.
     */
    public void a(b defaultAudience) {
    }

    /**
     * There is one login screen here, whatever the behaviour.
     */
    public void a(i loginBehavior) {
    }

    public void a(jj callbackManager, jl<n> callback) {
        callbackManager.a(callback);
    }

    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void d() {
        je.setCurrentAccessToken(null);
    }
}
