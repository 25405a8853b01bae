package com.melvetia.device;

import android.os.Handler;

/**
 * After the 5 s delay, marks the link down and wakes the reconnect thread. It relies on
 * reconnectThread already existing.
 */
final class ReconnectRunnable implements Runnable {
	final DeviceGattCallback outer;
	private final Handler handler;

	ReconnectRunnable(DeviceGattCallback deviceGattCallback, Handler handler) {
		outer = deviceGattCallback;
		this.handler = handler;
	}

	@Override
	public final void run() {
		outer.device.connected = false;
		synchronized (outer.device.reconnectThread) {
			outer.device.reconnectThread.notifyAll();
		}
		handler.removeCallbacks(this);
	}
}
