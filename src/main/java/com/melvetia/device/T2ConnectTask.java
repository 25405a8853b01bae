/*
 * Opens a GATT connection to the given device with autoConnect off. It routes events to the
 * connection's gattCallback and stores the returned BluetoothGatt in the shared static field.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class T2ConnectTask implements Runnable {
	final BleObandDevice connection;
	private final Context context;
	private final BluetoothDevice device;
	
	T2ConnectTask(BleObandDevice connection,
			BluetoothDevice bluetoothDevice, Context context) {
		this.connection = connection;
		this.device = bluetoothDevice;
		this.context = context;
	}

	public void run() {
		BleObandDevice.gatt = device.connectGatt(context, false, connection.gattCallback);
	}
}
