/*
 * Stand-in for Firebase's app: it keeps the application context the other Firebase stand-ins use.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context sContext;

    public static void initializeApp(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Static here; the SDK's is an instance method.
     */
    public static Context getApplicationContext() {
        return sContext;
    }
}
