package com.melvetia.fiiapp;

/**
 * A failed sync: closes the dialogs and starts the Bluetooth restart (handler code 7).
 */
final class SyncErrorRunnable implements Runnable {
    final DeviceSyncActivity activity;

    SyncErrorRunnable(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.dismissDialogs();
        activity.uiHandler.sendEmptyMessage(7);
    }
}
