package com.melvetia.device;

import com.melvetia.context.AppLog;

/**
 * Loops forever. While disconnected and with a context and callback set, it calls initialize, then
 * retries every 5 s. Otherwise, and after any exception, it waits on syncThread (T2) or on the
 * thread itself (Fiiband).
 */
final class ReconnectThread extends Thread
{
	final BleObandDevice connection;

	/** Set instead of connection when the thread reconnects a Fiiband. */
	final FiibandGattDevice device;

	ReconnectThread(BleObandDevice connection) {
		this.connection = connection;
		this.device = null;
	}

	ReconnectThread(FiibandGattDevice device) {
		super();
		this.connection = null;
		this.device = device;
	}

	public void run()
	{
		super.run();
		if (device != null) {
			reconnectFiiband();
			return;
		}
		while(true) {
			try {

				if (this.connection.appContext != null && this.connection.resultCallback != null && !this.connection.connected) {
					BleObandDevice.setSyncMode(this.connection, 0);
					this.connection.initialize(this.connection.appContext, this.connection.resultCallback);
				} else {
					synchronized (connection.syncThread) {
						connection.syncThread.wait(); // 等待重连线程被唤醒。
					}
				}

				AppLog.verbose(BleObandDevice.LOG_TAG, "MyReConnThread.");
				if (!this.connection.connected) {
					sleep(5000L);
				}
			}
			catch (Exception e) {
				try {
					synchronized (connection.syncThread) {
						connection.syncThread.wait(); // 等待重连线程被唤醒。
					}

				}
				catch (Exception ex) {
				}
			}
		}
	}

	private void reconnectFiiband() {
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
				AppLog.info(FiibandGattDevice.logTag, "MyReConnThread.");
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
