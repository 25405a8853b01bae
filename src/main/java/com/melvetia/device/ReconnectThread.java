package com.melvetia.device;

import com.melvetia.context.AppLog;

/**
 * Loops forever. While disconnected and with a context and callback set, it calls initialize, then
 * retries every 5 s. Otherwise, and after any exception, it waits on syncThread.
 */
final class ReconnectThread extends Thread
{
	final BleObandDevice connection;

	ReconnectThread(BleObandDevice connection) {
		this.connection = connection;
	}

	public void run()
	{
		super.run();
		while(true) {
			try {

				if (this.connection.appContext != null && this.connection.resultCallback != null && !this.connection.connected) {
					BleObandDevice.setReconnectState(this.connection, 0);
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
}
