package com.melvetia.device;

import com.melvetia.context.AppLog;

/**
 * Runs forever. While disconnected with a stored context and listener, it calls initialize every 5
 * s; otherwise it waits to be notified. An exception also leads to waiting.
 */
final class ReconnectThread extends Thread {

	final ObandGattDevice2 device;

	ReconnectThread(ObandGattDevice2 obandBluetoothGattBase) {
		super();
		device = obandBluetoothGattBase;
	}

	@Override
	public final void run() {
		super.run();
		do {
			try {
				if ((device.appContext != null) && (device.dataListener != null)
						&& !device.connected) {
					device.initialize(device.appContext, device.dataListener);
				} else {
					synchronized (device.reconnectThread) {
						device.reconnectThread.wait();
					}
				}
				AppLog.i(ObandGattDevice2.logTag, "MyReConnThread.");
				if (!device.connected)
					sleep(5000);
			} catch (Exception e) {
				try {
					synchronized (device.reconnectThread) {
						device.reconnectThread.wait();
					}
				} catch (Exception e1) {
				}
			}
		} while (true);
	}
}
