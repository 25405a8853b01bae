/*
 * Sends statistics queries as form POSTs and parses each reply into the listener's bean; the call
 * number given when posting decides the cast in deliver.
 */
package com.melvetia.remote.api;

import android.content.Context;

import com.melvetia.bean.RspDataStatistical;
import com.melvetia.bean.RspGetSportsByDateEntity;
import com.melvetia.listener.health.DataStatisticsListener;
import com.melvetia.listener.health.SportsByDateListener;
import com.melvetia.network.ApiClient;
import com.melvetia.utils.JsonUtils;

import java.util.Date;

/** Daily statistics on the server, the account's own or a friend's, and a friend's hourly steps. */
public class StatisticsPresenter extends ApiClient {

	public StatisticsPresenter(Context context) {
		super(context);
	}

	/** start and end are yyyy-MM-dd days. */
	public void load(String account, String start, String end, DataStatisticsListener listener) {
		// Shares call 0 with requestDataStatistics, so both replies parse as RspDataStatistical.
		post("statistics/list", 0, listener, "account", account, "startDate", start, "endDate", end);
	}

	public void requestDataStatistics(String account, String friendAccount, String start,
			String end, DataStatisticsListener listener) {
		// A null friendAccount or date is dropped from the form by toParams rather than sent.
		post("statistics/friend", 0, listener, "account", account, "friendAccount", friendAccount,
				"startDate", start, "endDate", end);
	}

	public void requestSportsByDate(String account, String friendAccount, Date date,
			SportsByDateListener listener) {
		// Call 1 alone gets RspGetSportsByDateEntity; the date goes out as a yyyy-MM-dd day.
		post("statistics/sportsbydate", 1, listener, "account", account, "friendAccount",
				friendAccount, "date", day(date));
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		// Each call number must be posted with the matching listener type, or this cast throws
		// ClassCastException.
		if (call == 0) {
			((DataStatisticsListener) listener).onDataStatistics(JsonUtils.fromJson(body, RspDataStatistical.class));
		} else {
			((SportsByDateListener) listener).onSportsByDate(JsonUtils.fromJson(body, RspGetSportsByDateEntity.class));
		}
	}
}
