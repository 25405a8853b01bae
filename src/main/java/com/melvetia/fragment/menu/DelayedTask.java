package com.melvetia.fragment.menu;

/** After the start-up sync: redraws the home tab from what it downloaded, then shows the guide. */
final class DelayedTask implements Runnable {

	final MainFragment owner;

	DelayedTask(MainFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.getActivity() != null && owner.sportProgressBar != null) {
			new DataReloadTask(owner).run();
			MainFragment.showDemo(owner);
		}
	}
}
