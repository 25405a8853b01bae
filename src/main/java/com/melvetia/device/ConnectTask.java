/*
 * Opens a GATT connection when run, with autoConnect false and the device's own gattCallback, and
 * stores the returned handle in the device's gatt field.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class ConnectTask implements Runnable {
	final GattDevice device;
	private final BluetoothDevice bluetoothDevice;
	private final Context context;

	ConnectTask(GattDevice device, BluetoothDevice bluetoothDevice, Context context) {
		this.device = device;
		this.bluetoothDevice = bluetoothDevice;
		this.context = context;
	}

	@Override
	public final void run() {
		this.device.gatt = this.bluetoothDevice.connectGatt(this.context, false, this.device.gattCallback);
	}
}
