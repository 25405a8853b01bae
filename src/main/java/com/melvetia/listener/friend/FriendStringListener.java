package com.melvetia.listener.friend;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a friend string response.
 */
public interface FriendStringListener {
	public void onFriendString(RspStringEntity entity);
}
