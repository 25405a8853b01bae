package com.melvetia.fiiapp;

import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.event.SyncEvent;
import com.melvetia.listener.user.ProfileUpdateListener;

import de.greenrobot.event.EventBus;

/**
 * The reply to one profile field's update: stores the value sent (the birthday of updateBirthday
 * as the age range, the height (cm) of updateHeight, the weight (kg) of updateWeight, or the gender as
 * the sex, 1 male, 0 female) and posts SyncEvent 5, which redraws the profile.
 */
final class ProfileUpdateCallback implements ProfileUpdateListener {
	static final int AGE_RANGE = 0, HEIGHT = 1, WEIGHT = 2, SEX = 3;

	ProfileUpdateCallback(UpdatePersonalInfoActivity activity, int field) {
		this.activity = activity;
		this.field = field;
	}

	final UpdatePersonalInfoActivity activity;
	final int field;

	@Override
	public void onProfileUpdated(RspStringEntity entity) {
		activity.dismissProgressDialog();
		User user = DatabaseManager.getUser(activity.userId);
		if (!activity.isResponseError(entity) && user != null) {
			if (field == AGE_RANGE) {
				user.setAgeRange(activity.birthday);
			} else if (field == HEIGHT) {
				user.setHeight(activity.pendingText);
			} else if (field == WEIGHT) {
				user.setWeight(activity.pendingText);
			} else {
				user.setSex(String.valueOf(activity.gender));
			}
			DatabaseManager.updateUser(user);
			SyncEvent event = new SyncEvent();
			event.setType(5);
			EventBus.getDefault().post(event);
		}
	}
}
