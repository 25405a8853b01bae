package com.melvetia.device;

import android.os.Handler;

/**
 * Clears the connection 5000 ms after an ObandGattCallback3 disconnect with status 257.
 */
final class DisconnectTimeoutTask implements Runnable {
	final ObandGattCallback3 gattCallback;
	private final Handler handler;

	DisconnectTimeoutTask(ObandGattCallback3 gattCallback, Handler handler) {
		this.gattCallback = gattCallback;
		this.handler = handler;
	}

	@Override
	public final void run() {
		this.gattCallback.device.connected = false;
		gattCallback.device.onDisconnected();
		// Removes any still-pending posts of this same task from the handler.
		handler.removeCallbacks(this);
	}
}
