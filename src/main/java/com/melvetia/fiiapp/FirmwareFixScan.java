package com.melvetia.fiiapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

/**
 * The firmware repair scan: a band in its bootloader ("DfuTarg") opens the upgrade screen of the
 * synced band's model on it; nothing found in time closes the repair screen.
 */
final class FirmwareFixScan implements BluetoothAdapter.LeScanCallback, Runnable {

	final FirmwareFixActivity activity;

	FirmwareFixScan(FirmwareFixActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if ("DfuTarg".equals(device.getName()) && !activity.isFinishing()) {
			Class<?> screen = "T3".equals(PrefUtils.getString(activity, "current_divice_type"))
					? T3UpgradeFirmwareActivity.class : O2UpgradeFirmwareActivity.class;
			activity.startActivity(new Intent(activity, screen).putExtra("fixDeviceId", device.getAddress()));
			activity.finish();
		}
	}

	/** Nothing found in time. */
	@Override
	public void run() {
		ToastUtils.show(R.string.is_not_find_device);
		activity.finish();
	}
}
