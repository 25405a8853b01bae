/*
 * Routes the welcome screen on message 0. It opens MainActivity if the user is logged in, or
 * LoginOrRegisterActivity otherwise. It finishes the welcome activity either way so it leaves the
 * back stack. Other codes are ignored.
 */
package com.melvetia.fiiapp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class WelcomeHandler extends Handler {

	WelcomeHandler(WelcomeActivity activity) {
		this.activity = activity;
	}

	final WelcomeActivity activity;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (activity.isUserLoggedIn()) {
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
			} else {
				Intent intent = new Intent(activity,
						LoginOrRegisterActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		}
	}
}
