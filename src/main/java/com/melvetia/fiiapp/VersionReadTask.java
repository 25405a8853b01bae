package com.melvetia.fiiapp;

/** The updater has read the bootloader's version: the progress layout waits for the upload. */
final class VersionReadTask implements Runnable {
	final UpgradeFirmwareActivity activity;

	VersionReadTask(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideUpgradeLayout();
	}
}
