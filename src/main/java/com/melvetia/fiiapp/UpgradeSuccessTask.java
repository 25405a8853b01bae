package com.melvetia.fiiapp;

/** The band took the new firmware: 100 %, and the screen closes. */
final class UpgradeSuccessTask implements Runnable {
	final UpgradeFirmwareActivity activity;

	UpgradeSuccessTask(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateProgress(100);
		activity.finish();
	}
}
