/*
 * Uploads the image at imagePath, passing "food" and the activity's account, under a name made
 * from the current time in milliseconds plus ".jpg". It stores the returned URL in logoUrl, then
 * posts 2 on success or 3 on any exception.
 */
package com.melvetia.fiiapp;

import com.melvetia.context.AppLog;
import com.melvetia.utils.ImageUrlUtils;

import java.io.File;

final class ImageUploadThread extends Thread {

	ImageUploadThread(AddDietActivity activity, String imagePath) {
		this.activity = activity;
		this.imagePath = imagePath;
	}

	final AddDietActivity activity;
	private final String imagePath;

	@Override
	public void run() {
		File file = new File(imagePath);
		String fileName = System.currentTimeMillis() + ".jpg";
		try {
			activity.logoUrl = ImageUrlUtils.uploadImage(file, "food",
					activity.account, fileName);
			AppLog.debug("AddDietActivity", "logo======" + activity.logoUrl);
			// logoUrl is assigned before message 2 is sent, so the handler can read it.
			activity.handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(3);
		}
	}
}
