/*
 * Callback interface whose one method receives the RspStringEntity of a friend add.
 */
package com.melvetia.listener.friend;

import com.melvetia.bean.RspStringEntity;

public interface FriendAddListener {
	public void onFriendAdded(RspStringEntity entity);
}
