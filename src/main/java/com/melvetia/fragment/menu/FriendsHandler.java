package com.melvetia.fragment.menu;

import android.os.Handler;
import android.os.Message;

import com.melvetia.widget.pulltoprefresh.library.PullToRefreshBase;

/**
 * Handler() binds to the looper of the thread that creates it, so the fragment updates run there.
 * What 2 rebuilds the friend list from scratch and ends the pull refresh. What 100 switches to
 * pull-from-start and starts a refresh, which sends what 2.
 */
final class FriendsHandler extends Handler {
	FriendsHandler(FriendsFragment friendsFragment) {
		super();
		friends = friendsFragment;
	}

	final FriendsFragment friends;
	@Override
    /**
     * 处理接收到的事件
     */
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 2:
                friends.adapter.clearItems();
                friends.friends.clear();
                friends.loadFriends();
                friends.refreshOnUiThread();
                friends.dismissLoading();
                friends.friendsList.onRefreshComplete();
                break;
            case 100:
            	friends.friendsList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            	friends.friendsList.setRefreshing(false);
                break;
            default:
                break;
        }
    }
}
