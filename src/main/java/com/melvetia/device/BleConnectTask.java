/*
 * Opens the GATT connection for BleDevice, with autoConnect off, when BleDevice.initialize posts
 * it to the main looper. The returned gatt is stored on the device, and events go to its
 * gattCallback.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class BleConnectTask implements Runnable {
    final BleDevice device;
    private final BluetoothDevice bluetoothDevice;
    private final Context context;

    BleConnectTask(BleDevice device, BluetoothDevice bluetoothDevice,
                   Context context) {
        this.device = device;
        this.bluetoothDevice = bluetoothDevice;
        this.context = context;
    }

    @Override
    public final void run() {
        device.gatt = bluetoothDevice.connectGatt(context, false,
                device.gattCallback);
    }
}
