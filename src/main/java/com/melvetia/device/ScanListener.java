/*
 * Scan result callbacks; the LE ScanCallback calls only onDeviceFound, passing isClassic as false
 * for every advert.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;

/**
 * Receives what DeviceManager's LE scan finds.
 */
public interface ScanListener {
	void onDeviceFound(BluetoothDevice device, int rssi, boolean isClassic);

	void onDeviceConnect(BluetoothDevice device, int rssi, boolean isNewDevice);

	void onDeviceStateChanged(BluetoothDevice device, int rssi);
}
