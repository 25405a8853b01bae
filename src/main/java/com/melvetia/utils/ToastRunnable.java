/*
 * Holds one toast's text or string resource and shows it on the application context when run.
 */
package com.melvetia.utils;

import android.widget.Toast;

import com.melvetia.fiiapp.ObandApplication;

/** Shows one toast on the main thread. */
class ToastRunnable implements Runnable {
    private final CharSequence text;
    private final int resId;
    private final int duration;

    ToastRunnable(CharSequence text, int resId, int duration) {
        this.text = text;
        this.resId = resId;
        this.duration = duration;
    }

    @Override
    public void run() {
        ObandApplication app = ObandApplication.getInstance();
        // Without an application instance there is nothing to show on, so the toast is dropped.
        if (app == null) {
            return;
        }
        // A nonzero resId wins over text; null text shows as an empty toast.
        CharSequence shown = resId != 0 ? app.getText(resId) : text;
        Toast.makeText(app, shown == null ? "" : shown, duration).show();
    }
}
