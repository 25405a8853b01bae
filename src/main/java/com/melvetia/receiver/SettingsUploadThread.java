package com.melvetia.receiver;

/** Last upload step: hands over to SyncHandler, which uploads the settings (message 3). */
final class SettingsUploadThread extends java.lang.Thread {

	final ConnectionReceiver owner;

	SettingsUploadThread(ConnectionReceiver connectionReceiver) {
		owner = connectionReceiver;
	}

	@Override
	public final void run() {
		owner.syncHandler.sendEmptyMessage(3);
	}
}
