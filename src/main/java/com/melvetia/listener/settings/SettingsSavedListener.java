package com.melvetia.listener.settings;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity after settings are saved.
 */
public interface SettingsSavedListener {
	public void onSettingsSaved(RspStringEntity entity);
}
