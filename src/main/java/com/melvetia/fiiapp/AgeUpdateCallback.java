package com.melvetia.fiiapp;

import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.event.SyncEvent;
import com.melvetia.listener.user.UserDeletedListener;

import de.greenrobot.event.EventBus;

/** The height update (updateAge) reply: stores the height (cm) and posts SyncEvent 5. */
final class AgeUpdateCallback implements UserDeletedListener {

	AgeUpdateCallback(UpdatePersonalInfoActivity activity) {
		this.activity = activity;
	}

	final UpdatePersonalInfoActivity activity;

	@Override
	public void onUserDeleted(RspStringEntity entity) {
		activity.dismissProgressDialog();
		User user = DatabaseManager.getUser(activity.userId);
		if (!activity.isResponseError(entity) && user != null) {
			user.setHeight(activity.pendingText);
			DatabaseManager.updateUser(user);
			SyncEvent event = new SyncEvent();
			event.setType(5);
			EventBus.getDefault().post(event);
		}
	}
}
