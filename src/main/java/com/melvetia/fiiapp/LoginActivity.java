package com.melvetia.fiiapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.base.FragmentCallback;
import com.melvetia.bean.RspLoginUserEntity;
import com.melvetia.bean.User;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.event.SyncEvent;
import com.melvetia.sync.SettingSync;
import com.melvetia.listener.user.LoginUserListener;
import com.melvetia.utils.PrefUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Logs in with account and password on the server, or through WeChat: SendAuth goes to WeChat,
 * wxapi.WXEntryActivity registers the WeChat account and posts SyncEvent 2 with its credentials
 * (SyncEvent 10 when WeChat is done without them). A login stores the account in the prefs and
 * the database, fetches its settings and opens the main screen with a first-open sync. Started with the extras
 * "username" and "password" (after registering), it logs in with them at once.
 */
public class LoginActivity extends BaseActivity implements ActivityCallback, View.OnClickListener, LoginUserListener,
		FragmentCallback {

	private EditText accountEdit;
	private EditText passwordEdit;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.logintxt);
		setContentLayout(R.layout.login_layout, this);
		EventBus.getDefault().register(this);
		if (getIntent().hasExtra("username")) {
			login(getIntent().getStringExtra("username"), getIntent().getStringExtra("password"));
		}
	}

	@Override
	public void initViews() {
		accountEdit = (EditText) findViewById(R.id.et_account);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_wx_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			login(accountEdit.getText().toString().trim(), passwordEdit.getText().toString());
		} else if (v.getId() == R.id.btn_wx_login) {
			showProgressDialog();
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			api.registerApp("YOUR_WX_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.transaction = "TOGET_CODE";
			api.sendReq(req);
		}
	}

	void login(String account, String password) {
		this.account = account;
		showProgressDialog();
		new ProfileUpdater(this).login(account, password, this);
	}

	@Override
	public void onLoginUser(RspLoginUserEntity data) {
		dismissProgressDialog();
		if (isResponseError(data)) {
			return;
		}
		User user = data.getResult();
		PrefUtils.putString(this, "currentaccount", account);
		PrefUtils.putString(this, "currentuserid", user.getId());
		PrefUtils.putString(this, "token", user.getToken());
		PrefUtils.putString(this, "firstopen", "1");
		databaseManager.replaceUser(user);
		// The account's sport, sleep and diet settings come from the server into the database.
		SettingSync.getInstance(this).startSync(this);
		SyncEvent close = new SyncEvent();
		close.setType(12);
		EventBus.getDefault().post(close);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onResult(Object data, String flag) {
	}

	@Override
	public void onError() {
	}

	public void onEvent(SyncEvent ev) {
		if (ev.getType() == 2) {
			login(ev.username, ev.password);
		} else if (ev.getType() == 10) {
			dismissProgressDialog();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
