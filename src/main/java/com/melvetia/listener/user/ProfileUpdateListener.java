package com.melvetia.listener.user;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity after a user is deleted.
 */
public interface UserDeletedListener {
	public void onUserDeleted(RspStringEntity data);
}
