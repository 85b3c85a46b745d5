/*
 * Forwards to android.util.Log.d, which is named in full because this class is also called Log.
 */
package com.lansaren.piano;

/**
 * The app's own debug log, written to Android's log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
