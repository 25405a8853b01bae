package com.melvetia.fiiapp;

import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.event.SyncEvent;
import com.melvetia.listener.user.UserDeletedListener;

import de.greenrobot.event.EventBus;

/** The gender update reply: stores the sex (1 male, 0 female) and posts SyncEvent 5. */
final class GenderUpdateCallback implements UserDeletedListener {

	GenderUpdateCallback(UpdatePersonalInfoActivity activity) {
		this.activity = activity;
	}

	final UpdatePersonalInfoActivity activity;

	@Override
	public void onUserDeleted(RspStringEntity entity) {
		activity.dismissProgressDialog();
		User user = DatabaseManager.getUser(activity.userId);
		if (!activity.isResponseError(entity) && user != null) {
			user.setSex(String.valueOf(activity.gender));
			DatabaseManager.updateUser(user);
			SyncEvent event = new SyncEvent();
			event.setType(5);
			EventBus.getDefault().post(event);
		}
	}
}
