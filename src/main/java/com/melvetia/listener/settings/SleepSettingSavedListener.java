package com.melvetia.listener.settings;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a sleep setting save (setting/sleep/save).
 */
public interface SleepSettingSavedListener {
	public void onSleepSettingSaved(RspStringEntity entity);
}
