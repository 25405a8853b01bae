package com.melvetia.listener.health;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity after a health update.
 */
public interface HealthUpdateListener {
	public void onHealthUpdated(RspStringEntity data);
}
