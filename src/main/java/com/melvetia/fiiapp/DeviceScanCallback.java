/*
 * Turns scan events into UI-thread work for DeviceSyncActivity. State changes and connect requests
 * go straight to runnables. A found device is first filtered, given the activity's settings, and
 * then posted as a DeviceAddRunnable.
 */
package com.melvetia.fiiapp;

import android.bluetooth.BluetoothDevice;

import com.melvetia.device.ObandDevice;
import com.melvetia.device.ScanListener;

final class DeviceScanCallback implements ScanListener {

	DeviceScanCallback(DeviceSyncActivity activity) {
		this.activity = activity;
	}

	final DeviceSyncActivity activity;

	@Override
	public void onDeviceStateChanged(BluetoothDevice bluetoothDevice,
			int rssi) {
		activity.runOnUiThread(new DeviceStateRunnable(DeviceScanCallback.this,
				bluetoothDevice, rssi));
	}

	@Override
	public void onDeviceFound(BluetoothDevice bluetoothDevice,int rssi,
			boolean isNewDevice) {
		// Each found report queues another message 12 for 10000 ms later. The handler ends the
		// scan on it only during a reconnect when no sync has started.
		activity.uiHandler.sendEmptyMessageDelayed(12, 1000*10);
		if (activity.deviceAdapter != null) {
			// Devices match when getDeviceVersion equals the Bluetooth address. A connected device
			// is never re-added, and a bound device is skipped only while
			// ObandApplication.connectedDevice is set.
			for (ObandDevice device : activity.deviceAdapter.getConnectedDevices()) {
				if (device.getDeviceVersion().equals(bluetoothDevice.getAddress())) {
					return;
				}
			}
			for (ObandDevice device : activity.deviceAdapter.getBoundDevices()) {
				if (device.getDeviceVersion().equals(bluetoothDevice.getAddress())) {
					if (ObandApplication.connectedDevice != null) return;
				}
			}
		}
		// The device gets the sleep, sport, alarm, reminder and user settings before the add
		// runnable sees it.
		ObandDevice device = activity.createDevice(bluetoothDevice,rssi,false);
		device.setSleepSetting(activity.sleepSetting);
		device.setSportSetting(activity.sportSetting);
		device.setAlarmClocks(activity.alarmClockItems);
		device.setSportRemindItems(activity.sportRemindItems);
		device.setUser(activity.user);
		activity.runOnUiThread(new DeviceAddRunnable(DeviceScanCallback.this, device));
	}

	@Override
	public void onDeviceConnect(final BluetoothDevice bluetoothDevice, final int rssi, final boolean isNewDevice) {
		activity.runOnUiThread(new DeviceConnectRunnable(DeviceScanCallback.this, bluetoothDevice, rssi, false));
	}
}
