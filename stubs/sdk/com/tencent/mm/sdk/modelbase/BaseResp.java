/*
 * STAND-IN for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): the WeChat app's
 * answer to a request. Only the members the app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	/** The request's transaction. */
	public String transaction;

	public abstract int getType();
}
