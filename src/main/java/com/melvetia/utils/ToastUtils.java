package com.melvetia.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts on the app context, safe from any thread (other threads post to the main looper): show
 * for short ones, showLong for long ones.
 */
public class ToastUtils {

    private static void post(CharSequence text, int resId, int duration) {
        ToastRunnable toast = new ToastRunnable(text, resId, duration);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }

    public static void show(String text) {
        post(text, 0, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        post(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        post(text, 0, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        post(null, resId, Toast.LENGTH_LONG);
    }
}
