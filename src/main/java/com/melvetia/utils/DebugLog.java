package com.melvetia.utils;

import com.melvetia.context.AppLog;

/** One-argument debug log lines, called log and write. */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String msg) {
        AppLog.debug(TAG, msg);
    }

    public static void write(String msg) {
        log(msg);
    }
}
