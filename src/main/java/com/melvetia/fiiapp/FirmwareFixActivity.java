package com.melvetia.fiiapp;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melvetia.base.BaseActivity;
import com.melvetia.utils.ToastUtils;

/**
 * Firmware repair: finds a band left in its bootloader ("DfuTarg", as after a broken upgrade)
 * and opens the upgrade screen of the synced band's model on it (extra "fixDeviceId" = its MAC).
 * Closes after 10 s when none is found.
 */
public class FirmwareFixActivity extends BaseActivity {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FirmwareFixScan scan = new FirmwareFixScan(this);
	private BluetoothAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			ToastUtils.show(R.string.startbluetoothtxt);
			finish();
			return;
		}
		showProgressDialog(R.string.scanningdevicetxt);
		adapter.startLeScan(scan);
		handler.postDelayed(scan, 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		handler.removeCallbacks(scan);
		if (adapter != null) {
			adapter.stopLeScan(scan);
		}
	}
}
