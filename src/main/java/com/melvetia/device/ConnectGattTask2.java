package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Opens the GATT connection with autoConnect false, i.e. a direct attempt. The handle goes to
 * owner.gatt and events go to owner.gattCallback.
 */
final class ConnectGattTask2 implements Runnable {
    final ObandGattDevice owner;
    private final BluetoothDevice bluetoothDevice;
    private final Context context;

    ConnectGattTask2(ObandGattDevice ObandGattDevice, BluetoothDevice bluetoothDevice,
                     Context context) {
        owner = ObandGattDevice;
        this.bluetoothDevice = bluetoothDevice;
        this.context = context;
    }

    @Override
    public final void run() {
        owner.gatt = bluetoothDevice.connectGatt(context, false,
                owner.gattCallback);
    }
}
