/*
 * Runs the first stage of ConnectionReceiver's upload chain on its own thread: it uploads
 * owner.pendingSportItems for the current account, stores the reply in sportUploadResponse and
 * sends message 0. A null or empty list sends message 0 without a request; a NetAccessException
 * sends nothing, so no later stage starts.
 */
package com.melvetia.receiver;

import com.melvetia.datasync.upload.SportItemUploader;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.PrefUtils;

final class SportUploadThread extends java.lang.Thread {

	final ConnectionReceiver owner;

	SportUploadThread(ConnectionReceiver connectionReceiver) {
		owner = connectionReceiver;
	}

	@Override
	public final void run() {
		// Talk to the server
		if (owner.pendingSportItems != null
				&& owner.pendingSportItems.size() > 0) {

			SportItemUploader sportUploader = new SportItemUploader(owner.context);
			try {
				owner.sportUploadResponse = sportUploader
						.upload(owner.pendingSportItems, PrefUtils.getString(owner.context,
								"currentaccount"));
				owner.syncHandler.sendEmptyMessage(0);
			} catch (NetAccessException nae) {
			}
		} else {
			owner.syncHandler.sendEmptyMessage(0);
		}
	}
}
