package com.melvetia.listener.friend;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a friend request's answer (friend/accept).
 */
public interface FriendAnswerListener {
	public void onFriendAnswered(RspStringEntity entity);
}
