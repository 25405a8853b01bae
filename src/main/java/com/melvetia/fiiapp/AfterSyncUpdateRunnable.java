package com.melvetia.fiiapp;

/** Runs on the UI thread after SyncEvent 1; the tabs reload themselves on that event. */
final class AfterSyncUpdateRunnable implements Runnable {

	AfterSyncUpdateRunnable(MainActivity activity) {
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public void run() {
	}
}
