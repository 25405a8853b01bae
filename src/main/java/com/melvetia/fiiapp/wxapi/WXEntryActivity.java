/*
 * Receives WeChat SDK results and drives the WeChat login chain. onCreate registers the API, hands
 * the launching intent to the SDK with this activity as handler, then opens LoginActivity and
 * finishes. A successful "TOGET_CODE" response exchanges the code for a token through
 * ProfileUpdater. onWXToken keeps the open id and asks for user info, and onWXBaseInfo starts
 * WxRegisterTask on its own thread. That task fills the shared username, password and headImgUrl
 * fields and reports to handler, a WxLoginHandler that reads them back.
 */
package com.melvetia.fiiapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melvetia.bean.RspWXBaseInfoEntity;
import com.melvetia.context.AppLog;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.fiiapp.LoginActivity;
import com.melvetia.fiiapp.R;
import com.melvetia.listener.user.WXTokenListener;
import com.melvetia.listener.user.WXBaseInfoListener;
import com.melvetia.network.NetworkUtils;
import com.melvetia.utils.ToastUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,WXTokenListener,WXBaseInfoListener {
	private IWXAPI api;
	String username;
	String password;
	String headImgUrl;
	String openId;
	/**
	 * Created while the activity is constructed, so its messages are handled on that thread's
	 * looper even when WxRegisterTask sends them from its worker thread.
	 */
	Handler handler=new WxLoginHandler(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
		this.startActivity(new Intent(WXEntryActivity.this,LoginActivity.class));
    	
		this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Stores the new intent so that later getIntent calls return it instead of the launching
		// one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	

	@Override
	public void onReq(BaseReq req) {
	}
	

	@Override
	public void onResp(BaseResp resp) {
		 String code = "";
		 String wechatTransaction = resp.transaction;
		 
	        switch (resp.errCode) {
	        case BaseResp.ErrCode.ERR_OK:
	        	// Only this transaction carries an auth code to exchange; any other successful
	        	// response just posts WxAuthDoneNotifier after 500 ms.
	        	if ("TOGET_CODE".equals(wechatTransaction)) {
	                code = ((SendAuth.Resp) resp).code;
	                ProfileUpdater pu=new ProfileUpdater(WXEntryActivity.this);
	                pu.requestToken(code, this);
	                return ;
	            }	     
	        	Handler handler = new Handler();
	        	handler.postDelayed(new WxAuthDoneNotifier(this), 500);
	        	return ;
	                        
	        case 65541:
	        	 ToastUtils.showLong(getResources().getString(R.string.sharecanceltxt));
	        	 finish();
	        	 break;
	        case 65542:
	             ToastUtils.showLong(getResources().getString(R.string.sharesuccesstxt));
	             finish();
	            return ;
	        case BaseResp.ErrCode.ERR_USER_CANCEL:
	        	AppLog.debug("dev_log", "cancel>>>>>");
	            // This assigns the switch-local handler declared in the first case, not the
	            // handler field, so the WxLoginHandler stays in place; the queued runnable is not
	            // removed by the finish call below.
	            handler = new Handler();
	        	handler.postDelayed(new WxCancelNotifier(this), 400);
	        	finish();
	        	
	        default:
                break;
	        }
	}


	@Override
	public final void onWXToken(String name, String value) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
			// token request failed
			ToastUtils.show(R.string.toast_getwx_token_error);
		}
		else {
			// Kept for WxRegisterTask, which builds the account name from it; requestUserInfo
			// takes the value first and the name second.
			openId=name;
			
			ProfileUpdater pu=new ProfileUpdater(WXEntryActivity.this);
			pu.requestUserInfo(value,name, this);
			
		}
	}

	@Override
	public final void onWXBaseInfo(RspWXBaseInfoEntity entity) {
		if (entity != null) {
			AppLog.debug("dev_log", entity.getHeadimgurl());
			// With no network nothing further happens and no message is shown.
			if(NetworkUtils.isNetworkAvailable(WXEntryActivity.this)){
				WxRegisterTask wxRegisterTask=new WxRegisterTask(this,entity);
				Thread regThread=new Thread(wxRegisterTask);
				regThread.start();				
			}
		}
		else {
			ToastUtils.show(R.string.toast_getwx_info_error);
		}
	}
}
