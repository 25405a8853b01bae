package com.melvetia.datasync.upload;

import android.content.Context;

import com.melvetia.bean.SportItem;
import com.melvetia.bean.RspSportsDetailSplitEntity;
import com.melvetia.listener.health.SportsDetailSplitListener;
import com.melvetia.network.ApiClient;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.JsonUtils;

import java.util.Date;
import java.util.List;

/**
 * Sport items on the server: the last days' items, one list per day, and the upload of local items.
 */
public class SportItemUploader extends ApiClient {

	public SportItemUploader(Context context) {
		super(context);
	}

	public void fetch(String account, Date begin, Date end, SportsDetailSplitListener listener) {
		post("sport/list", 0, listener, "account", account, "beginDate", day(begin), "endDate", day(end));
	}

	/** Sends the items; returns the reply's JSON text. */
	public String upload(List<SportItem> items, String account) throws NetAccessException {
		return postNow(context, "sport/upload", "account", account, "data", JsonUtils.toJson(items));
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		((SportsDetailSplitListener) listener).onSportsDetailSplit(JsonUtils.fromJson(body, RspSportsDetailSplitEntity.class));
	}
}
