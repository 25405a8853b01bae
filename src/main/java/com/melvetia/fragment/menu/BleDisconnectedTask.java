package com.melvetia.fragment.menu;

import android.view.View;

import com.melvetia.fiiapp.R;

/** The band is disconnected: the Bluetooth icon goes off and the battery is hidden. */
final class BleDisconnectedTask implements Runnable {

	final MainFragment owner;

	BleDisconnectedTask(MainFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.bleImage != null) {
			owner.bleImage.setImageResource(R.drawable.main_ble_off);
			owner.batteryView.setVisibility(View.GONE);
		}
	}
}
