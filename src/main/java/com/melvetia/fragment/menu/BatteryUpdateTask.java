/*
 * Shows the battery view with owner.batteryLevel; it does nothing while the view is null.
 */
package com.melvetia.fragment.menu;

import android.view.View;

/** Shows the band's battery level. */
final class BatteryUpdateTask implements Runnable {

	final MainFragment owner;

	BatteryUpdateTask(MainFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.batteryView != null) {
			owner.batteryView.setVisibility(View.VISIBLE);
			owner.batteryView.setLevel(owner.batteryLevel);
		}
	}
}
