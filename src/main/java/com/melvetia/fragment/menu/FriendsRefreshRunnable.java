package com.melvetia.fragment.menu;

/** Reloads the friend list from the local database, on the UI thread. */
final class FriendsRefreshRunnable implements Runnable {
	final FriendsFragment friends;

	FriendsRefreshRunnable(FriendsFragment friendsFragment) {
		friends = friendsFragment;
	}

	@Override
	public void run() {
		friends.refreshLocalList();
	}
}
