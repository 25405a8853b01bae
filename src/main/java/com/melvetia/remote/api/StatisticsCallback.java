package com.melvetia.remote.api;

import com.melvetia.bean.RspStringEntity;

/** Answer of HealthCheckTask: result = the share of friends beaten today, in percent. */
public interface StatisticsCallback {
	void onHealthCheck(RspStringEntity entity);

	void onTextReceived(String text);
}
