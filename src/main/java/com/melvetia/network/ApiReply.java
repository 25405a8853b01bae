package com.melvetia.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvetia.context.AppLog;

/** Passes a Volley reply (null on error) to the client that sent the call. */
final class ApiReply implements Response.Listener<String>, Response.ErrorListener {

	final ApiClient owner;
	private final int call;
	private final Object listener;

	ApiReply(ApiClient owner, int call, Object listener) {
		this.owner = owner;
		this.call = call;
		this.listener = listener;
	}

	@Override
	public void onResponse(String body) {
		owner.deliver(call, listener, body);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AppLog.error("ApiClient", "request failed: " + error);
		owner.deliver(call, listener, null);
	}
}
