package com.melvetia.fragment.menu;

import android.widget.ListView;

import com.melvetia.widget.pulltoprefresh.library.PullToRefreshBase;

/** A refresh of the friend list asks FriendsHandler to reload it (what 2). */
final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final FriendsFragment friends;

	PullRefreshListener(FriendsFragment friendsFragment) {
		friends = friendsFragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		friends.handler.sendEmptyMessage(2);
	}
}
