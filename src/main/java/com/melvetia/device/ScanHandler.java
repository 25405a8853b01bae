package com.melvetia.device;

import android.os.Handler;

/**
 * DeviceManager's handler; nothing is sent to it yet.
 */
final class ScanHandler extends Handler {
	final DeviceManager manager;

	ScanHandler(DeviceManager manager) {
		this.manager = manager;
	}
}
