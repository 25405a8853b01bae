/*
 * Runnable that O2GattCallback posts with a delay on the main looper; it marks the device
 * disconnected and calls onDisconnected.
 */
package com.melvetia.device;

import android.os.Handler;

/**
 * Clears the connection 5000 ms after an O2GattCallback disconnect with status 257.
 */
final class DisconnectTimeoutTask implements Runnable {
	final O2GattCallback gattCallback;
	private final Handler handler;

	DisconnectTimeoutTask(O2GattCallback gattCallback, Handler handler) {
		this.gattCallback = gattCallback;
		this.handler = handler;
	}

	@Override
	public final void run() {
		this.gattCallback.device.connected = false;
		gattCallback.device.onDisconnected();
		// Drops any still-pending post of this same runnable on that handler.
		handler.removeCallbacks(this);
	}
}
