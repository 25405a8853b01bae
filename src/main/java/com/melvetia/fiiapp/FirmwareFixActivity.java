package com.melvetia.fiiapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melvetia.base.BaseActivity;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

/**
 * Firmware repair: finds a band left in its bootloader ("DfuTarg", as after a broken upgrade)
 * and opens the upgrade screen of the synced band's model on it (extra "fixDeviceId" = its MAC).
 * Closes after 10 s when none is found.
 */
public class FirmwareFixActivity extends BaseActivity implements BluetoothAdapter.LeScanCallback, Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			ToastUtils.showToast(R.string.startbluetoothtxt);
			finish();
			return;
		}
		showProgressDialog(R.string.scanningdevicetxt);
		adapter.startLeScan(this);
		handler.postDelayed(this, 10000);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if ("DfuTarg".equals(device.getName()) && !isFinishing()) {
			Class<?> screen = "T3".equals(PrefUtils.getString(this, "current_divice_type"))
					? T3UpgradeFirmwareActivity.class : O2UpgradeFirmwareActivity.class;
			startActivity(new Intent(this, screen).putExtra("fixDeviceId", device.getAddress()));
			finish();
		}
	}

	/** Nothing found in time. */
	@Override
	public void run() {
		ToastUtils.showToast(R.string.is_not_find_device);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		handler.removeCallbacks(this);
		BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
	}
}
