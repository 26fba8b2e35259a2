/*
 * Reads and writes single string or boolean values in the app's default SharedPreferences, so the
 * values are shared with any other code that uses that same file.
 */
package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 读写
 * Uses the application's default preferences file, the one InitActivity and MainActivity read
 * through PreferenceManager.getDefaultSharedPreferences ("first_time").
 */
public class PreferencesUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putSharePre(Context context, String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after the call sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putSharePre(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 没保存过的key返回""
     */
    public static String getSharePreStr(Context context, String key) {
        // A key stored with another type throws ClassCastException instead of returning the
        // default.
        return getPreferences(context).getString(key, "");
    }

    /**
     * 没保存过的key返回false
     */
    public static boolean getSharePreBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }
}
