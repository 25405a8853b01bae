/*
 * Callback interface whose one method receives RspSleepSettingsEntity sleep settings data.
 */
package com.melvetia.listener.settings;

import com.melvetia.bean.RspSleepSettingsEntity;

public interface SleepSettingsListener {

	public void onSleepSettings(RspSleepSettingsEntity data);
}
