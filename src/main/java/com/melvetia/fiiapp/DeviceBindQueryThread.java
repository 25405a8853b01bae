package com.melvetia.fiiapp;

import com.melvetia.datasync.request.DeviceSyncRequest;
import com.melvetia.device.ObandDevice;

/**
 * Asks the server which account the band is bound to; the answer comes to onBindedDevice.
 */
final class DeviceBindQueryThread extends Thread {
    final DeviceSyncActivity activity;
    private final ObandDevice device;

    DeviceBindQueryThread(final DeviceSyncActivity activity, final ObandDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void run() {
        new DeviceSyncRequest(activity).queryBindedDevice(device.getDeviceVersion(), activity);
    }
}
