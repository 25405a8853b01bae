package com.melvetia.fragment.menu;

import com.melvetia.fiiapp.R;

/** The band is connected: the Bluetooth icon goes on. */
final class BleConnectedTask implements Runnable {

	final MainFragment owner;

	BleConnectedTask(MainFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.bleImage != null) {
			owner.bleImage.setImageResource(R.drawable.main_ble_on);
		}
	}
}
