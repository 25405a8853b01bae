/*
 * Callback interface whose one method receives updated FriendInfoData after a change.
 */
package com.melvetia.listener.friend;

import com.melvetia.bean.FriendInfoData;

public interface FriendInfoUpdateListener {
	public void onFriendInfoUpdated(FriendInfoData data);
}
