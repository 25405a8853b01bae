package com.melvetia.listener.settings;

import com.melvetia.bean.RspStringEntity;

/**
 * Single-method callback receiving the RspStringEntity of a sport setting save (setting/sport/save).
 */
public interface SportSettingSavedListener {
	public void onSportSettingSaved(RspStringEntity entity);
}
