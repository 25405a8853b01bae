package com.melvetia.fiiapp;

/**
 * After a band is chosen, asks the server on the UI thread whether it is bound.
 */
final class DeviceSelectedRunnable implements Runnable {
    final DeviceSyncActivity activity;

    DeviceSelectedRunnable(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceSyncActivity.queryDeviceBinding(activity, activity.currentDevice);
    }
}
