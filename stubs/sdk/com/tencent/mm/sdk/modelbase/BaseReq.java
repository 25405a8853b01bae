/*
 * STAND-IN for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): a request the app
 * sends to the WeChat app. Only the members the app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Given back unchanged in the response. */
	public String transaction;

	public abstract int getType();
}
