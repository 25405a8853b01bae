/*
 * STAND-IN for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): the app's handle
 * on the WeChat app. Only the members the app uses.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Passes a WeChat answer carried by the intent to the handler; false if there is none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
