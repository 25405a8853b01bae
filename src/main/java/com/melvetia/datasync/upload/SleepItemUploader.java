package com.melvetia.datasync.upload;

import android.content.Context;

import com.melvetia.bean.SleepItem;
import com.melvetia.bean.RspSleepDetailSplitEntity;
import com.melvetia.listener.health.SleepDetailSplitListener;
import com.melvetia.network.ApiClient;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.JsonUtils;

import java.util.Date;
import java.util.List;

/**
 * Sleep items on the server: the last days' items, one list per day, and the upload of local items.
 */
public class SleepItemUploader extends ApiClient {

	public SleepItemUploader(Context context) {
		super(context);
	}

	public void fetch(String account, Date begin, Date end, SleepDetailSplitListener listener) {
		post("sleep/list", 0, listener, "account", account, "beginDate", day(begin), "endDate", day(end));
	}

	/** Sends the items; returns the reply's JSON text. */
	public String upload(List<SleepItem> items, String account) throws NetAccessException {
		return postNow(context, "sleep/upload", "account", account, "data", JsonUtils.toJson(items));
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		((SleepDetailSplitListener) listener).onSleepDetailSplit(JsonUtils.fromJson(body, RspSleepDetailSplitEntity.class));
	}
}
