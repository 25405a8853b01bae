package com.melvetia.network;

import android.content.Context;

import com.android.volley.Request;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.HexUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the server API clients. The server's base URL is the string resource server_url. A call
 * with a listener goes as a form POST on ObandApplication's Volley queue, tagged with the client's
 * Context (callers cancelAll it); its reply body, or null on a network error, comes back on the
 * main thread through deliver(). Synchronous calls go through HttpUtils.
 */
public abstract class ApiClient {

	protected final Context context;

	protected ApiClient(Context context) {
		this.context = context;
	}

	/** Hands the reply body (null on error) of the given call to its listener. */
	protected abstract void deliver(int call, Object listener, String body);

	public static String getUrl(Context context, String path) {
		return context.getString(R.string.server_url) + path;
	}

	/** keyValues: name, value, name, value...; null values are left out. */
	protected final void post(String path, int call, Object listener, String... keyValues) {
		Request<String> request = new FormRequest(getUrl(context, path), toParams(keyValues),
				new ApiReply(this, call, listener));
		request.setTag(context);
		ObandApplication.getRequestQueue().add(request);
	}

	protected static String postNow(Context context, String path, String... keyValues)
			throws NetAccessException {
		return HttpUtils.request(getUrl(context, path), toParams(keyValues), "POST");
	}

	protected static String day(Date date) {
		return HexUtils.formatDate(date, "yyyy-MM-dd");
	}

	static Map<String, String> toParams(String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				params.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return params;
	}
}
