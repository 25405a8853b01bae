package com.melvetia.fiiapp;

import android.content.DialogInterface;

import com.melvetia.utils.ForceUpdateListener;

/** Tells the force-update listener when the force-update dialog goes away. */
final class WelcomeForceUpdateDismiss implements DialogInterface.OnDismissListener {

	WelcomeForceUpdateDismiss(ForceUpdateListener listener) {
		this.listener = listener;
	}

	final ForceUpdateListener listener;

	@Override
	public void onDismiss(DialogInterface dialog) {
		listener.onDismiss();
	}
}
