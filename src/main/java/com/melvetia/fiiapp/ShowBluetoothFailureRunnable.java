/*
 * Shows the Bluetooth connection failure toast, hides the progress indicator, and closes the
 * upgrade activity, in that order.
 */
package com.melvetia.fiiapp;

import com.melvetia.utils.ToastUtils;

final class ShowBluetoothFailureRunnable implements Runnable {

	ShowBluetoothFailureRunnable(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	final UpgradeFirmwareActivity activity;

	@Override
	public void run() {
		ToastUtils.show(R.string.bluetoothconnectfailuretxt);
		activity.dismissProgress();
		activity.finish();
	}

}
