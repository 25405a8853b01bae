/*
 * Passes the upgrade activity's progressPercent to updateProgress, reading the field at run time
 * rather than at construction.
 */
package com.melvetia.fiiapp;

final class ApplyFirmwareRunnable implements Runnable {

	ApplyFirmwareRunnable(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	final UpgradeFirmwareActivity activity;

	@Override
	public void run() {
		activity.updateProgress(activity.progressPercent);
	}
}
