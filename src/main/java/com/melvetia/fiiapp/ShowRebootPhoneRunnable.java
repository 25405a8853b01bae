/*
 * Hides the upgrade layout, shows the rebootphonetxt toast, then finishes the upgrade activity.
 */
package com.melvetia.fiiapp;

import com.melvetia.utils.ToastUtils;

final class ShowRebootPhoneRunnable implements Runnable {

	ShowRebootPhoneRunnable(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	final UpgradeFirmwareActivity activity;

	@Override
	public void run() {
		activity.hideUpgradeLayout();
		ToastUtils.show(R.string.rebootphonetxt);
		activity.finish();
	}

}
