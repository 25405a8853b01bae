package com.melvetia.fragment.menu;

import com.melvetia.context.AppLog;
import com.melvetia.utils.ImageUrlUtils;
import com.melvetia.utils.PrefUtils;

import java.io.File;

/**
 * Uploads the cropped avatar on its own thread, keeps the stored name in logoPath and reports to
 * the fragment's handler: 2 on success, 3 on any exception.
 */
final class PhotoUploadThread extends Thread {

	PhotoUploadThread(SettingsFragment fragment, String path) {
		this.fragment = fragment;
		this.path = path;
	}

	final SettingsFragment fragment;
	private final String path;

	@Override
	public void run() {
		try {
			fragment.logoPath = ImageUrlUtils.uploadImage(new File(path), "logo",
					PrefUtils.getString(fragment.context, "currentaccount"), System.currentTimeMillis() + ".jpg");
			fragment.handler.sendEmptyMessage(2);
		} catch (Exception e) {
			AppLog.error("SettingsFragment", "logo upload failed: " + e);
			fragment.handler.sendEmptyMessage(3);
		}
	}
}
