package com.melvetia.device;

import android.os.Handler;

/**
 * After the 5 s delay, marks the link down and hands off to handleDisconnect, which starts the
 * reconnect thread or wakes it.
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
		outer.device.handleDisconnect();
		handler.removeCallbacks(this);
	}
}
