package com.melvetia.listener.user;

/**
 * Answer of WeChat's token call: the openid and the access token, both null on an error.
 */
public interface WXTokenListener {
	public void onWXToken(String openId, String accessToken);
}
