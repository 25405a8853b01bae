package com.melvetia.base;

import android.content.Context;

import com.melvetia.bean.BaseResponse;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.utils.PrefUtils;

/**
 * Base of the sync singletons (DetailSync, SettingSync, FriendSync). The user id and user are
 * read again at each sync start, since the singletons outlive a logout and a new login.
 */
public class BaseSync {

	public Context context;
	public FragmentCallback callback;
	public DatabaseManager databaseManager;
	public String userId;
	public User user;

	public BaseSync(Context context) {
		this.context = context;
		databaseManager = new DatabaseManager(context);
		readUser();
	}

	/** Reads the signed-in user's id and record from the prefs and the database. */
	public void readUser() {
		userId = PrefUtils.getString(context, "currentuserid");
		user = DatabaseManager.getUser(userId);
	}

	/** True when there is no reply (a network error) or its code is not "ok". */
	public boolean isError(BaseResponse response) {
		return response == null || !"ok".equals(response.getCode());
	}
}
