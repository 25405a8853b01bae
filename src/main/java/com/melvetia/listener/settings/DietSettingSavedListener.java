package com.melvetia.listener.settings;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a diet setting save (setting/diet/save).
 */
public interface DietSettingSavedListener {
	public void onDietSettingSaved(RspStringEntity entity);
}
