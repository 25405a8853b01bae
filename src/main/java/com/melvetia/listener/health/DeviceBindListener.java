package com.melvetia.listener.health;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a device bind (device/bind).
 */
public interface DeviceBindListener {
	public void onDeviceBound(RspStringEntity data);
}
