/*
 * Callback interface whose one method receives FriendRequestData for a friend request.
 */
package com.melvetia.listener.friend;

import com.melvetia.bean.FriendRequestData;

public interface FriendRequestListener {
	public void onFriendRequest(FriendRequestData data);
}
