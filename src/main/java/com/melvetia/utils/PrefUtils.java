package com.melvetia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preferences file: string reads (getString) and writes (putString), boolean reads
 * (getBoolean) and writes (put, value before key).
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored string, or null when absent. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** Stores the value; null removes the key. */
    public static void putString(Context context, String key, String value) {
        if (value == null) {
            remove(context, key);
        } else {
            prefs(context).edit().putString(key, value).commit();
        }
    }

    public static void put(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
