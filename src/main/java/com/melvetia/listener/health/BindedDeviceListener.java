/*
 * Callback interface whose one method receives RspBindedDevice data for bound devices.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspBindedDevice;

public interface BindedDeviceListener {
	public void onBindedDevice(RspBindedDevice data);
}
