/*
 * Opens a GATT connection to the given Bluetooth device when run, with autoConnect off and the
 * parent's gattCallback, and stores the result in ObandBleDevice2's shared static bluetoothGatt.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class ConnectRunnable implements Runnable {
	private final BluetoothDevice bluetoothDevice;
	final ObandBleDevice2 device;
	private final Context context;

	ConnectRunnable(final ObandBleDevice2 parent, final BluetoothDevice device, final Context context) {
		this.device = parent;
		bluetoothDevice = device;
		this.context = context;
	}

	@Override
	public final void run() {
		ObandBleDevice2.bluetoothGatt = bluetoothDevice.connectGatt(context, false, device.gattCallback);
	}
}
