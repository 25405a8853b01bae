/*
 * Callback interface whose one method receives RspSportSettingsEntity sport settings data.
 */
package com.melvetia.listener.settings;

import com.melvetia.bean.RspSportSettingsEntity;

public interface SportSettingsListener {
	public void onSportSettings(RspSportSettingsEntity data);
}
