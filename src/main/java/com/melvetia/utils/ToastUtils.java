package com.melvetia.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts on the app context, safe from any thread (other threads post to the main looper). Short
 * ones are called show/showToast/showShort/showMessage/showRes/showErrorToast, long ones
 * showLong/showLongToast.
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

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showShort(String text) {
        show(text);
    }

    public static void showMessage(String text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showErrorToast(int resId) {
        show(resId);
    }

    public static void showLong(String text) {
        post(text, 0, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        post(null, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        showLong(resId);
    }
}
