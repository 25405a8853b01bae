/*
 * Callback interface whose one method receives RspSleepDetailEntity sleep detail data.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspSleepDetailEntity;

public interface SleepDetailListener {
	public void onSleepDetail(RspSleepDetailEntity data);
}
