package com.melvetia.fiiapp;

/** The upload has started: the progress shows 0 %. */
final class UpgradeStartedTask implements Runnable {
	final UpgradeFirmwareActivity activity;

	UpgradeStartedTask(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateProgress(0);
	}
}
