/*
 * Callback interface whose one method receives a friend list as RspStringEntity.
 */
package com.melvetia.listener.friend;

import com.melvetia.bean.RspStringEntity;

public interface FriendListListener {
	public void onFriendList(RspStringEntity entity);
}
