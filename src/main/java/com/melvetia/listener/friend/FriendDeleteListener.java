/*
 * Callback interface whose one method receives the RspStringEntity of a friend deletion.
 */
package com.melvetia.listener.friend;

import com.melvetia.bean.RspStringEntity;

public interface FriendDeleteListener {
	public void onFriendDeleted(RspStringEntity entity);
}
