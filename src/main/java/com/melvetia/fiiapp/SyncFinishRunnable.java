package com.melvetia.fiiapp;

/**
 * Runs onDataSynced a moment after the band's last record (O2 and T3).
 */
final class SyncFinishRunnable implements Runnable {
    final DeviceSyncActivity activity;

    SyncFinishRunnable(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.onDataSynced();
    }
}
