package com.melvetia.listener.settings;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a settings string response.
 */
public interface SettingsStringListener {
	public void onSettingsString(RspStringEntity entity);
}
