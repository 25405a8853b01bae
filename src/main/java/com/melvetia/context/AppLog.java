/*
 * Wraps android.util.Log with one static method per level. Each method passes msg through
 * String.valueOf, so a null message is logged as the text null.
 */
package com.melvetia.context;

import android.util.Log;

/**
 * The app's log: debug, info, error, warn and verbose.
 */
public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs at the same level as the two-argument error, with the throwable's stack trace after the
     * message.
     */
    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
