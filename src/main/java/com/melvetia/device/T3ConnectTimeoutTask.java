/*
 * Runs 5 s after a disconnect reported with GATT_FAILURE. It is what finally marks the T3 device
 * disconnected and calls handleDisconnect, and it then removes any pending posts of itself from
 * the handler.
 */
package com.melvetia.device;

import android.os.Handler;

final class T3ConnectTimeoutTask implements Runnable {
    final ObandDeviceGattCallback gattCallback;
    private final Handler handler;

    T3ConnectTimeoutTask(ObandDeviceGattCallback obandDeviceGattCallback, Handler handler) {
        this.gattCallback = obandDeviceGattCallback;
        this.handler = handler;
    }

    @Override
    public final void run() {
        gattCallback.device.connected = false;
        gattCallback.device.handleDisconnect();
        handler.removeCallbacks(this);
    }
}
