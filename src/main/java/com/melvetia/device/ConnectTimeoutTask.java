/*
 * Runs once, five seconds after a GATT_FAILURE disconnect, on the main looper. It clears
 * connected, wakes threads waiting on syncThread, and removes pending copies of itself.
 */
package com.melvetia.device;

import android.os.Handler;

final class ConnectTimeoutTask implements Runnable {


	
	final BleGattCallback callback;

	private final Handler handler;
	
	ConnectTimeoutTask(BleGattCallback callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	public void run() {
		callback.connection.connected = false;

		synchronized (callback.connection.syncThread) {
			callback.connection.syncThread.notifyAll();
		}

		handler.removeCallbacks(this);

	}

}
