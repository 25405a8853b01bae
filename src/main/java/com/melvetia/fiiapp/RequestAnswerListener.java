/*
 * Serves both buttons of one friend request's dialog. It keeps the asker and turns the pressed
 * button into accept for the positive one and refuse for any other, then passes the result to
 * answer.
 */
package com.melvetia.fiiapp;

import android.content.DialogInterface;

import com.melvetia.bean.FriendInfo;

/** The accept (positive) and refuse buttons of a friend request. */
final class RequestAnswerListener implements DialogInterface.OnClickListener {
	final FriendsRequestListActivity activity;
	final FriendInfo asker;

	RequestAnswerListener(FriendsRequestListActivity activity, FriendInfo asker) {
		this.activity = activity;
		this.asker = asker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.answer(asker, which == DialogInterface.BUTTON_POSITIVE);
	}
}
