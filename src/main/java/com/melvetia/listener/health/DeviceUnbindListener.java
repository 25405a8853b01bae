package com.melvetia.listener.health;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a device unbind (device/unbind).
 */
public interface DeviceUnbindListener {
	public void onDeviceUnbound(RspStringEntity data);
}
