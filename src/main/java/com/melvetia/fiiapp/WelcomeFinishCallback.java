package com.melvetia.fiiapp;

import com.melvetia.utils.ForceUpdateListener;

/**
 * When the force-update listener reports a dismissal, this calls finish on the welcome
 * activity.
 */
final class WelcomeFinishCallback implements ForceUpdateListener {

	WelcomeFinishCallback(WelcomeActivity activity) {
		this.activity = activity;
	}

	final WelcomeActivity activity;

	@Override
	public void onDismiss() {
		activity.finish();
	}

}
