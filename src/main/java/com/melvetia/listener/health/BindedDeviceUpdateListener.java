package com.melvetia.listener.health;

import com.melvetia.bean.RspBindedDevice;

/**
 * Single-method callback receiving the RspBindedDevice after a binded device update.
 */
public interface BindedDeviceUpdateListener {
	public void onBindedDeviceUpdated(RspBindedDevice data);
}
