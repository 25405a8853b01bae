package com.melvetia.fragment.menu;

/** After the start-up sync: shows the guide over the home tab. */
final class DelayedTask implements Runnable {

	final MainFragment owner;

	DelayedTask(MainFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.getActivity() != null && owner.sportProgressBar != null) {
			MainFragment.showDemo(owner);
		}
	}
}
