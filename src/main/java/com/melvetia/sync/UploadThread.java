/*
 * Sends the current user's not-yet-uploaded sleep items to the server on a background thread and
 * marks them uploaded only when the reply's code is "ok". It reaches the database and context
 * through the DetailSync it was built with, which starts it after storing diet details.
 */
package com.melvetia.sync;

import com.melvetia.bean.ResultEntity;
import com.melvetia.datasync.upload.SleepItemUploader;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

import java.util.List;

/**
 * 数据上传线程
 * 
 */
final class UploadThread extends Thread {
	final DetailSync detailSync;

	UploadThread(DetailSync sync) {
		this.detailSync = sync;
	}

	@Override
	public final void run() {
		// The user id comes from the currentuserid preference, not from detailSync's userId field.
		List items = detailSync.databaseManager.getUnuploadedSleepItems(PrefUtils
				.getString(this.detailSync.context,
						"currentuserid"));

		if ((items != null) && (items.size() > 0)) {
			SleepItemUploader uploader = new SleepItemUploader(
					this.detailSync.context);
			try {
				String response = uploader.upload(
						items,
						PrefUtils.getString(this.detailSync.context,
								"currentaccount"));
				// The raw response is parsed into ResultEntity; any code other than "ok" leaves
				// the items unmarked.
				if ("ok".equals(JsonUtils
						.fromJson(response, ResultEntity.class).getCode())) {
					if ((items != null) && (items.size() > 0)) {
						this.detailSync.databaseManager
								.markSleepItemsUploaded(items);
					}
				}
			} catch (NetAccessException e) {
				// A network failure is only printed: the items stay unmarked and nothing reaches
				// the sync callback.
				e.printStackTrace();
			}
		}
	}
}
