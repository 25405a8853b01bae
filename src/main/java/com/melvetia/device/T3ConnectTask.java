/*
 * Opens the GATT connection for ObandGattDevice, with autoConnect off, when run. The returned gatt
 * is stored on the device, and connection events go to the device's gattCallback.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class T3ConnectTask implements Runnable {
    final ObandGattDevice owner;
    private final BluetoothDevice bluetoothDevice;
    private final Context context;

    T3ConnectTask(ObandGattDevice owner, BluetoothDevice bluetoothDevice,
                     Context context) {
        this.owner = owner;
        this.bluetoothDevice = bluetoothDevice;
        this.context = context;
    }

    @Override
    public final void run() {
        owner.gatt = bluetoothDevice.connectGatt(context, false,
                owner.gattCallback);
    }
}
