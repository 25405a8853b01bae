/*
 * Retry loop for the T3 connection. While running, and while the device has a context and callback
 * but is not connected, it calls initialize every 5 s. When those are missing or the device is
 * connected, it waits on device.reconnectThread until notified, and any exception also sends it to
 * that wait. stop takes effect only when the loop next checks running.
 */
package com.melvetia.device;

import com.melvetia.context.AppLog;

final class T3ReconnectThread extends Thread {
    final ObandGattDevice device;
    private volatile boolean running;

    T3ReconnectThread(ObandGattDevice device) {
        this.running = true;
        this.device = device;
    }

    public final void stop(boolean running) {
        this.running = false;
    }

    @Override
    public final void run() {
        super.run();
        while (running) {
            try {
                if (device.appContext != null && device.connectCallback != null && !device.connected) {
                    device.initialize(device.appContext,
                            device.connectCallback);
                    AppLog.info(ObandGattDevice.logTag, "MyReConnThread.");
                } else {
                    // The wait has no timeout, so retries resume only when some thread notifies
                    // device.reconnectThread.
                    synchronized (device.reconnectThread) {
                        device.reconnectThread.wait();
                    }
                }
                if (!device.connected) {
                    // The 5 s sleep happens only while still disconnected, which gives each
                    // connection attempt time before the next initialize.
                    Thread.sleep(5000, 0);
                }
            } catch (Exception exception) {
                try {
                    synchronized (device.reconnectThread) {
                        device.reconnectThread.wait();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
