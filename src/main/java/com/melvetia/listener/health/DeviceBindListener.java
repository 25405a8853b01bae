package com.melvetia.listener.health;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a health string response.
 */
public interface HealthStringListener {
	public void onHealthString(RspStringEntity data);
}
