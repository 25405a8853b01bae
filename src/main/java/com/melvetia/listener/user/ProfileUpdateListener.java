package com.melvetia.listener.user;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a profile update (user/update).
 */
public interface ProfileUpdateListener {
	public void onProfileUpdated(RspStringEntity data);
}
