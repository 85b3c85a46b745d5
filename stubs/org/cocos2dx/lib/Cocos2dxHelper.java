/*
 * Stand-in for the Cocos2d-x engine's helper: the key-value store the game's scripts use (kept in
 * SharedPreferences), the sound the engine plays its effects through, and the expansion file,
 * of which there is none here.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.vending.expansion.zipfile.ZipResourceFile;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext;
    private static ISound sSound;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * No expansion file is installed here.
     */
    public static ZipResourceFile getObbFile() {
        return null;
    }

    public static void setSound(ISound sound) {
        sSound = sound;
    }

    public static ISound getSound() {
        return sSound;
    }

    public static void onEnterBackground() {
        if (sSound != null) {
            sSound.onEnterBackground();
        }
    }

    public static void onEnterForeground() {
        if (sSound != null) {
            sSound.onEnterForeground();
        }
    }

    public static String getStringForKey(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
