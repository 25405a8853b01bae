/*
 * Callback interface whose one method receives FriendInfoData for a friend.
 */
package com.melvetia.listener.friend;

import com.melvetia.bean.FriendInfoData;

public interface FriendInfoListener {
	public void onFriendInfo(FriendInfoData data);
}
