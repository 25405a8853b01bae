package com.melvetia.fiiapp;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvetia.utils.ToastUtils;

/**
 * 0: the band restarts in its bootloader, connect the updater (and look again later while not
 * connected); 1: the band's firmware is the newest, say so and close; 2: no band synced yet;
 * 3: close the "newest" message and the screen.
 */
final class UpgradeHandler extends Handler {
	final UpgradeFirmwareActivity activity;

	UpgradeHandler(UpgradeFirmwareActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (!activity.deviceConnected && activity.device != null && !activity.isFinishing()) {
				activity.connectDevice(activity.device.getBluetoothDevice());
				postDelayed(new ScheduleTimeoutRunnable(activity), 10000);
			}
			break;
		case 1:
			activity.dismissProgress();
			activity.errorDialog = new AlertDialog.Builder(activity).setMessage(R.string.firmwarelatesttxt).show();
			sendEmptyMessageDelayed(3, 2000);
			break;
		case 2:
			ToastUtils.show(R.string.syncdatafirsttxt);
			activity.finish();
			break;
		case 3:
			new DismissDialogCallback(activity).onDismiss();
			break;
		}
	}
}
