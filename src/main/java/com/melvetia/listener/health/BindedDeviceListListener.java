package com.melvetia.listener.health;

import com.melvetia.bean.RspBindedDevice;

/**
 * Single-method callback receiving the RspBindedDevice of the account's bound devices (device/list).
 */
public interface BindedDeviceListListener {
	public void onBindedDeviceList(RspBindedDevice data);
}
