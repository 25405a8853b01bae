/*
 * Callback interface whose one method receives RspDietSettingsEntity diet settings data.
 */
package com.melvetia.listener.settings;

import com.melvetia.bean.RspDietSettingsEntity;

public interface DietSettingsListener {
	public void onDietSettings(RspDietSettingsEntity data);
}
