package com.melvetia.fiiapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.melvetia.utils.PrefUtils;

/**
 * Finds the band to upgrade (extra "fixDeviceId", else the synced band) in the LE scan and, on
 * the main thread, connects the updater to it when it is already in its bootloader ("DfuTarg"),
 * else asks it to restart there.
 */
final class UpgradeScanCallback implements BluetoothAdapter.LeScanCallback, Runnable {
	final UpgradeFirmwareActivity activity;
	private BluetoothDevice found;
	private int rssi;

	UpgradeScanCallback(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
		String mac = activity.getIntent().getStringExtra("fixDeviceId");
		if (TextUtils.isEmpty(mac)) {
			mac = PrefUtils.getString(activity, "current_device_ID");
		}
		if (found == null && bluetoothDevice.getAddress().equals(mac) && !TextUtils.isEmpty(bluetoothDevice.getName())) {
			found = bluetoothDevice;
			this.rssi = rssi;
			BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
			activity.runOnUiThread(this);
		}
	}

	@Override
	public void run() {
		boolean t3 = activity instanceof T3UpgradeFirmwareActivity;
		activity.device = t3 ? T3UpgradeFirmwareActivity.createDevice(found, rssi, false)
				: O2UpgradeFirmwareActivity.buildDevice(found, rssi, false);
		if ("DfuTarg".equals(found.getName())) {
			activity.connectDevice(found);
		} else if (t3) {
			T3UpgradeFirmwareActivity.connectForUpgrade((T3UpgradeFirmwareActivity) activity, activity.device);
		} else {
			O2UpgradeFirmwareActivity.prepareUpgrade((O2UpgradeFirmwareActivity) activity, activity.device);
		}
	}
}
