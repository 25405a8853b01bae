/*
 * Callback interface whose one method receives RspDataStatistical statistics data.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspDataStatistical;

public interface DataStatisticsListener {
	public void onDataStatistics(RspDataStatistical data);
}
