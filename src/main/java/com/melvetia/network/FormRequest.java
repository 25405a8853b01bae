package com.melvetia.network;

import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** A form POST whose reply body goes to an ApiReply. */
final class FormRequest extends StringRequest {

	private final Map<String, String> params;

	FormRequest(String url, Map<String, String> params, ApiReply reply) {
		super(Method.POST, url, reply, reply);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
