/*
 * Background loop that calls initialize, then sleeps 5000 ms, while the device is disconnected and
 * has both a context and a callback; otherwise it waits on the device's reconnectThread monitor
 * until notified.
 */
package com.melvetia.device;

import com.melvetia.context.AppLog;

final class O2ReconnectThread extends Thread {

	final GattDevice device;

	private boolean running= true;
	O2ReconnectThread(GattDevice device){
		this.device = device;
	}

	/**
	 * Clears running whatever is passed; the flag is checked only at the top of the loop, so a
	 * thread blocked in wait exits after its next notify.
	 */
	public final void stop(boolean running) {
		this.running = false;
	}

	@Override
	public void run() {
		super.run();
		while (running){
			try {
				// Needs both the app context and connectCallback; without them, or once connected, the
				// thread waits for a notify.
				if(device.appContext !=null && device.connectCallback != null && !device.connected){
					device.initialize(device.appContext,device.connectCallback);
					AppLog.info(GattDevice.logTag,"MyReConnThread.");
				}else{
					synchronized (device.reconnectThread) {
						device.reconnectThread.wait();
					}
				}
				if(!device.connected){
					sleep(5000);
				}
			} catch (Exception e) {
				try{
					synchronized (device.reconnectThread) {
						device.reconnectThread.wait();
					}
				}catch (Exception e1){
				}
			}
		}
	}
}
