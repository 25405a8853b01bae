/*
 * Callback interface whose one method receives RspSleepDetailSplitEntity split sleep data.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspSleepDetailSplitEntity;

public interface SleepDetailSplitListener {
	public void onSleepDetailSplit(RspSleepDetailSplitEntity data);
}
