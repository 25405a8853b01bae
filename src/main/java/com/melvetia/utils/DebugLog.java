/*
 * Passes each message to AppLog at debug level under one fixed tag.
 */
package com.melvetia.utils;

import com.melvetia.context.AppLog;

/** One-argument debug log lines. */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String msg) {
        AppLog.debug(TAG, msg);
    }
}
