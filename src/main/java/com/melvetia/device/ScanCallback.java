package com.melvetia.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * DeviceManager's LE scan callback: hands every advert to the manager's listener.
 */
final class ScanCallback implements BluetoothAdapter.LeScanCallback {
	final DeviceManager manager;

	ScanCallback(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (manager.listener != null) {
			manager.listener.onDeviceFound(device, rssi, false);
		}
	}
}
