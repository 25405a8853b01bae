package com.melvetia.fiiapp;

import com.melvetia.context.AppLog;
import com.melvetia.utils.ImageUrlUtils;
import com.melvetia.utils.PrefUtils;

import java.io.File;

/**
 * Uploads the cropped avatar on its own thread, keeps the stored name in logoPath and reports to
 * the activity's handler: 2 on success, 3 on any exception.
 */
final class PhotoUploadThread extends Thread {

	PhotoUploadThread(UpdatePersonalInfoActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	final UpdatePersonalInfoActivity activity;
	private final String path;

	@Override
	public void run() {
		try {
			activity.logoPath = ImageUrlUtils.uploadImage(new File(path), "logo",
					PrefUtils.getString(activity, "currentaccount"), System.currentTimeMillis() + ".jpg");
			activity.handler.sendEmptyMessage(2);
		} catch (Exception e) {
			AppLog.error("UpdatePersonalInfoActivity", "logo upload failed: " + e);
			activity.handler.sendEmptyMessage(3);
		}
	}
}
