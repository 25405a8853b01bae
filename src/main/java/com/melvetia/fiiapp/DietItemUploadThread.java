/*
 * Third upload step, run off the UI thread. It sends dietItems with the current account, then
 * posts 4 on success or an empty list, or 5 on a network failure, for DeviceSyncHandler to act on.
 */
package com.melvetia.fiiapp;

import com.melvetia.datasync.upload.DietItemUploader;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.PrefUtils;

final class DietItemUploadThread extends Thread {

	DietItemUploadThread(DeviceSyncActivity activity) {
		this.activity = activity;
	}

	final DeviceSyncActivity activity;

	@Override
	public void run() {
		if (activity.dietItems != null && activity.dietItems.size() > 0) {
			DietItemUploader dietItemUploader = new DietItemUploader(
					activity.context);
			try {
				// dietUploadReply holds the server reply, which handler code 4 parses before
				// marking diet items uploaded.
				activity.dietUploadReply = dietItemUploader.upload(
						activity.dietItems,
						PrefUtils.getString(activity.context, "currentaccount"));
				activity.uiHandler.sendEmptyMessage(4);
			} catch (NetAccessException e) {
				e.printStackTrace();
				activity.uiHandler.sendEmptyMessage(5);
			}
		} else {
			// With nothing to send it still posts 4, and dietUploadReply keeps whatever value it
			// already held.
			activity.uiHandler.sendEmptyMessage(4);
		}
	}
}
