/*
 * Shows the connectingtoupgradeequipment string resource through the upgrade activity's
 * showMessage.
 */
package com.melvetia.fiiapp;

final class ShowConnectingMessageRunnable implements Runnable {

	ShowConnectingMessageRunnable(UpgradeFirmwareActivity activity) {
		this.activity = activity;
	}

	final UpgradeFirmwareActivity activity;

	@Override
	public void run() {
		activity.showMessage(R.string.connectingtoupgradeequipment);
	}
}
