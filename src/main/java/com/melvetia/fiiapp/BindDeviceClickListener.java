package com.melvetia.fiiapp;

import android.view.View;

import com.melvetia.device.ObandDevice;

/**
 * Goes on with the band without notification access: binds it, or reconnects it in reconnect mode.
 */
final class BindDeviceClickListener implements View.OnClickListener {
    final DeviceSyncActivity activity;
    private final ObandDevice device;

    BindDeviceClickListener(final DeviceSyncActivity activity, final ObandDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        activity.loadingDialog.dismiss();
        if (activity.isReconnect) {
            DeviceSyncActivity.reconnectDevice(activity, device, 11);
        } else {
            DeviceSyncActivity.selectDevice(activity, device);
        }
    }
}
