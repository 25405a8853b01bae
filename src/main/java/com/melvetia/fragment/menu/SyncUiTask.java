package com.melvetia.fragment.menu;

/** The friends list was refreshed: recomputes the beat-friends share. */
final class SyncUiTask implements Runnable {

	final MainFragment owner;

	SyncUiTask(MainFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.sportProgressBar != null) {
			owner.updateFriendRank();
		}
	}
}
