/*
 * Keeps one FirebaseAnalytics instance in a static field, set by config from AppActivity.onCreate,
 * and forwards each event name and bundle to it unchanged.
 */
package com.lansaren.piano;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events to Firebase Analytics. config must run before logEvent.
 */
public class FirebaseHelper {

    private static FirebaseAnalytics _analytics;

    public static void config(Context context) {
        _analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event, Bundle params) {
        _analytics.logEvent(event, params);
    }
}
