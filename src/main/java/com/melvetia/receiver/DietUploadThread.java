/*
 * Runs the diet-item stage of ConnectionReceiver's upload chain on its own thread: it uploads
 * owner.pendingDietItems for the current account, stores the reply in dietUploadResponse and sends
 * message 2. A null or empty list sends message 2 without a request; a NetAccessException sends
 * nothing, so the settings stage never starts.
 */
package com.melvetia.receiver;

import com.melvetia.datasync.upload.DietItemUploader;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.PrefUtils;

final class DietUploadThread extends java.lang.Thread {

	final ConnectionReceiver owner;

	DietUploadThread(ConnectionReceiver connectionReceiver) {
		owner = connectionReceiver;
	}

	@Override
	public final void run() {
		// Talk to the server
		if (owner.pendingDietItems != null && owner.pendingDietItems.size() > 0) {

			DietItemUploader dietUploader = new DietItemUploader(owner.context);
			try {
				owner.dietUploadResponse = dietUploader.upload(owner.pendingDietItems, PrefUtils.getString(owner.context,
						"currentaccount"));
				owner.syncHandler.sendEmptyMessage(2);
			} catch (NetAccessException nae) {
			}
		} else {
			owner.syncHandler.sendEmptyMessage(2);
		}
	}
}
