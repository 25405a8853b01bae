/*
 * STAND-IN for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): what receives
 * WeChat's requests and answers in the app's wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
