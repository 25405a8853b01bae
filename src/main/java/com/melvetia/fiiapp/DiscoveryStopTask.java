/*
 * Ends device searching and moves on to syncing: it dismisses the activity's dialogs, cancels
 * Bluetooth discovery and the device manager's scan, then starts sync with the activity's current
 * device.
 */
package com.melvetia.fiiapp;

final class DiscoveryStopTask implements Runnable {
    final DeviceSyncActivity activity;

    DiscoveryStopTask(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        activity.dismissDialogs();
        DeviceSyncActivity.bluetoothAdapter.cancelDiscovery();
        activity.deviceManager.stopScan();
        activity.startSync(activity.currentDevice);
    }
}
