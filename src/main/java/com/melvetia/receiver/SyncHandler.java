/*
 * Receives the stage messages from the upload threads and advances ConnectionReceiver's chain on
 * the handler's thread. Cases 0, 1 and 2 parse the stored reply for sport, sleep or diet items,
 * mark the pending rows uploaded only when its code is "ok", and start the next stage whether or
 * not the reply was ok; case 3 starts the sport-setting upload.
 */
package com.melvetia.receiver;

import android.os.Handler;
import android.os.Message;

import com.melvetia.bean.ResultEntity;
import com.melvetia.utils.JsonUtils;

final class SyncHandler extends Handler {

	final ConnectionReceiver owner;

	SyncHandler(ConnectionReceiver connectionReceiver) {
		owner = connectionReceiver;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 0: // 运动数据上传
			// Check response
			if (owner.sportUploadResponse != null) {
				String code = JsonUtils.fromJson(
						owner.sportUploadResponse,
						ResultEntity.class).getCode();
				if ("ok".equals(code)) {
					if (owner.pendingSportItems != null
							&& owner.pendingSportItems.size() > 0) {
						owner.dataStore.markSportItemsUploaded(owner.pendingSportItems);
					}
				}
			}
			owner.uploadSleepItems();
			break;
		case 1: // 睡眠数据上传
			// Check response
			if (owner.sleepUploadResponse != null) {
				String code = JsonUtils.fromJson(
						owner.sleepUploadResponse,
						ResultEntity.class).getCode();
				if ("ok".equals(code)) {
					if (owner.pendingSleepItems != null
							&& owner.pendingSleepItems.size() > 0) {
						owner.dataStore
								.markSleepItemsUploaded(owner.pendingSleepItems);
					}
				}
			}
			owner.uploadDietItems();

			break;
		case 2:	// Diet items
			if (owner.dietUploadResponse != null) {
				String code = JsonUtils.fromJson(
						owner.dietUploadResponse,
						ResultEntity.class).getCode();
				if ("ok".equals(code)) {
					if (owner.pendingDietItems != null && owner.pendingDietItems.size() > 0) {
						owner.dataStore.markDietItemsUploaded(owner.pendingDietItems);
					}
				}
			}
			
			owner.uploadSettings();

			break;

		case 3: // Upload the sport setting
			owner.uploadSportSetting();
			break;
		default:
			break;
		}
	}
}
