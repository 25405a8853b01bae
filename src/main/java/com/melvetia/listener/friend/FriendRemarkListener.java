/*
 * Callback interface whose one method receives the RspStringEntity of a remark change.
 */
package com.melvetia.listener.friend;

import com.melvetia.bean.RspStringEntity;

public interface FriendRemarkListener {
	public void onFriendRemarkSet(RspStringEntity entity);
}
