package com.melvetia.fiiapp;

/** The band answered before restarting: no reconnect timer, no progress layout. */
final class PreCheckTask implements Runnable {
	final UpgradeFirmwareActivity activity;

	PreCheckTask(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.removeMessages(0);
		activity.hideUpgradeLayout();
	}
}
