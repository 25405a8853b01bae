package com.melvetia.fiiapp;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvetia.base.BaseActivity;
import com.melvetia.device.ObandDevice;
import com.melvetia.utils.ToastUtils;

/**
 * The firmware upgrade screen (layout upgradefirmware_layout) that the O2 and T3 screens build
 * on: the band to upgrade, the link state, the progress and the messages. Opened for a T2, which
 * has no image to upload, it says so and closes.
 */
public class UpgradeFirmwareActivity extends BaseActivity {
	ObandDevice device;
	boolean deviceConnected = false;
	boolean autoConnect = false;
	Dialog errorDialog;
	int progressPercent = 0;
	Handler handler = new UpgradeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getClass() == UpgradeFirmwareActivity.class) {
			ToastUtils.show(R.string.thisdevicenotsupportotatxt);
			finish();
		}
	}

	/** Connects the firmware updater to the band in its bootloader. */
	public void connectDevice(BluetoothDevice bluetoothDevice) {
	}

	void showMessage(int resId) {
		showProgressDialog(resId);
	}

	void dismissProgress() {
		dismissProgressDialog();
	}

	public void updateProgress(int progress) {
		((ProgressBar) findViewById(R.id.ota_upgradeprogress)).setProgress(progress);
		((TextView) findViewById(R.id.ota_upgradepercenttxt)).setText(progress + "%");
	}

	public void showUpgradeLayout() {
		findViewById(R.id.ota_upgradelay).setVisibility(View.VISIBLE);
	}

	public void hideUpgradeLayout() {
		findViewById(R.id.ota_upgradelay).setVisibility(View.GONE);
	}
}
