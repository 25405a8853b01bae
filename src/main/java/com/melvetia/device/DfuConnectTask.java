/*
 * Same as ConnectTask but for DfuBleDevice: when run on the main looper, connects with autoConnect
 * false through its DfuGattCallback and stores the returned handle in the device's gatt field.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class DfuConnectTask implements Runnable {
	final DfuBleDevice device;
	private final BluetoothDevice bluetoothDevice;
	private final Context context;

	DfuConnectTask(DfuBleDevice device, BluetoothDevice bluetoothDevice, Context context) {
		this.device = device;
		this.bluetoothDevice = bluetoothDevice;
		this.context = context;
	}

	@Override
	public final void run() {
		this.device.gatt = this.bluetoothDevice.connectGatt(this.context,false,this.device.gattCallback);
	}
}
