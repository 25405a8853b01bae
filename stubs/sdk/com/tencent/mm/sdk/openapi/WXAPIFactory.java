/*
 * STAND-IN for the WeChat SDK (com.tencent.mm.sdk, not served by any registry). createWXAPI gives
 * a plain sign-in stand-in of the WeChat app: sendReq(SendAuth.Req) answers as WeChat does, by
 * starting the app's wxapi.WXEntryActivity with a response that carries a sign-in code. The code
 * names the WeChat user of this install (kept in the stand-in's own preferences), so the server
 * stand-in gives the same openid each time.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext());
	}

	static final class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			SharedPreferences prefs = context.getSharedPreferences("wechat-stand-in", Context.MODE_PRIVATE);
			if (!prefs.contains("user")) {
				prefs.edit().putString("user", UUID.randomUUID().toString()).commit();
			}
			Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("_wxapi_command_type", req.getType())
					.putExtra("_wxapi_baseresp_errcode", 0)
					.putExtra("_wxapi_baseresp_transaction", req.transaction)
					.putExtra("_wxapi_sendauth_resp_token", prefs.getString("user", null));
			context.startActivity(answer);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != SendAuth.TYPE) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
			resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
			resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
			handler.onResp(resp);
			return true;
		}
	}
}
