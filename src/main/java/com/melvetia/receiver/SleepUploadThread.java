/*
 * Runs the sleep-item stage of ConnectionReceiver's upload chain on its own thread: it uploads
 * owner.pendingSleepItems for the current account, stores the reply in sleepUploadResponse and
 * sends message 1. A null or empty list sends message 1 without a request; a NetAccessException
 * sends nothing, so the diet and settings stages never start.
 */
package com.melvetia.receiver;

import com.melvetia.datasync.upload.SleepItemUploader;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.PrefUtils;

final class SleepUploadThread extends java.lang.Thread {

	final ConnectionReceiver owner;

	SleepUploadThread(ConnectionReceiver connectionReceiver) {
		owner = connectionReceiver;
	}

	@Override
	public final void run() {
		// Talk to the server
		if (owner.pendingSleepItems != null
				&& owner.pendingSleepItems.size() > 0) {

			SleepItemUploader sleepUploader = new SleepItemUploader(
					owner.context);
			try {
				owner.sleepUploadResponse = sleepUploader
						.upload(owner.pendingSleepItems, PrefUtils.getString(owner.context,
								"currentaccount"));
				owner.syncHandler.sendEmptyMessage(1);
			} catch (NetAccessException nae) {
			}
		} else {
			owner.syncHandler.sendEmptyMessage(1);
		}
	}
}
