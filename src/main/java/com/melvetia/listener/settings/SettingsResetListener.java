package com.melvetia.listener.settings;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity after settings are reset.
 */
public interface SettingsResetListener {
	public void onSettingsReset(RspStringEntity entity);
}
