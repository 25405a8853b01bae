package com.melvetia.fiiapp;

import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.event.SyncEvent;
import com.melvetia.listener.user.UserDeletedListener;

import de.greenrobot.event.EventBus;

/** The birthday update (updateNick) reply: stores the birthday and posts SyncEvent 5, which redraws the profile. */
final class NickUpdateCallback implements UserDeletedListener {

	NickUpdateCallback(UpdatePersonalInfoActivity activity) {
		this.activity = activity;
	}

	final UpdatePersonalInfoActivity activity;

	@Override
	public void onUserDeleted(RspStringEntity entity) {
		activity.dismissProgressDialog();
		User user = DatabaseManager.getUser(activity.userId);
		if (!activity.isResponseError(entity) && user != null) {
			user.setAgeRange(activity.birthday);
			DatabaseManager.updateUser(user);
			SyncEvent event = new SyncEvent();
			event.setType(5);
			EventBus.getDefault().post(event);
		}
	}
}
