/*
 * Posts the current account to statistics/beat and parses the reply into an RspStringEntity for
 * the callback.
 */
package com.melvetia.remote.api;

import android.content.Context;

import com.melvetia.bean.RspStringEntity;
import com.melvetia.network.ApiClient;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

/** Asks the server what share of the current account's friends it has beaten today. */
public class HealthCheckTask extends ApiClient {

	private final StatisticsCallback callback;

	public HealthCheckTask(Context context, StatisticsCallback callback) {
		super(context);
		this.callback = callback;
	}

	public void request() {
		// The account is read from preferences under "currentaccount" at call time; the callback
		// also goes in as the listener, though deliver uses the field.
		post("statistics/beat", 0, callback, "account", PrefUtils.getString(context, "currentaccount"));
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		callback.onHealthCheck(JsonUtils.fromJson(body, RspStringEntity.class));
	}
}
