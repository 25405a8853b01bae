package com.melvetia.datasync.upload;

import android.content.Context;

import com.melvetia.bean.DietItem;
import com.melvetia.bean.RspDietDetailSplitEntity;
import com.melvetia.listener.health.DietDetailSplitListener;
import com.melvetia.network.ApiClient;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.JsonUtils;

import java.util.Date;
import java.util.List;

/**
 * Diet items on the server: the last days' items, one list per day, and the upload of local items.
 */
public class DietItemUploader extends ApiClient {

	public DietItemUploader(Context context) {
		super(context);
	}

	public void fetch(String account, Date begin, Date end, DietDetailSplitListener listener) {
		post("diet/list", 0, listener, "account", account, "beginDate", day(begin), "endDate", day(end));
	}

	/** Sends the items; returns the reply's JSON text. */
	public String upload(List<DietItem> items, String account) throws NetAccessException {
		return postNow(context, "diet/upload", "account", account, "data", JsonUtils.toJson(items));
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		((DietDetailSplitListener) listener).onDietDetailSplit(JsonUtils.fromJson(body, RspDietDetailSplitEntity.class));
	}
}
