/*
 * Opens a GATT connection to the band on whichever thread runs it, and stores the handle on the
 * shared device object.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class ConnectGattTask implements Runnable {
	final ObandBleDevice device;
	private final BluetoothDevice bluetoothDevice;
	private final Context context;

	ConnectGattTask(ObandBleDevice device, BluetoothDevice bluetoothDevice,
			Context context) {
		this.device = device;
		this.bluetoothDevice = bluetoothDevice;
		this.context = context;
	}

	public final void run() {
		// autoConnect is false, so this is a direct connection attempt; the results arrive on
		// device.gattCallback.
		device.gatt = bluetoothDevice.connectGatt(context, false,
				device.gattCallback);
	}
}
