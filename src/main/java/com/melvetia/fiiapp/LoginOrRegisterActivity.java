/*
 * Registers an account through ProfileUpdater. On a successful reply it starts LoginActivity with
 * the same account and password as extras, and that screen logs in at once. This screen does not
 * finish itself. The login button only opens LoginActivity.
 */
package com.melvetia.fiiapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.listener.user.RegisterStringListener;

/**
 * The screen of a logged-out user: register an account (then log in with it), or go to the login
 * screen.
 */
public class LoginOrRegisterActivity extends BaseActivity implements ActivityCallback, View.OnClickListener,
		RegisterStringListener {

	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.registertxt);
		setLeftButtonVisibility(View.GONE);
		setContentLayout(R.layout.register_layout, this);
	}

	@Override
	public void initViews() {
		accountEdit = (EditText) findViewById(R.id.et_account);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			String account = accountEdit.getText().toString().trim();
			showProgressDialog();
			// The trimmed account is passed twice, with 0 and two empty strings for the remaining
			// arguments.
			new ProfileUpdater(this).register(account, passwordEdit.getText().toString(), 0, account, "", "", this);
		}
	}

	@Override
	public void onRegisterString(RspStringEntity data) {
		dismissProgressDialog();
		// The fields are read again here, so any edit made while the request was pending changes
		// what the login screen receives.
		if (!isResponseError(data)) {
			startActivity(new Intent(this, LoginActivity.class).putExtra("username", accountEdit.getText().toString().trim())
					.putExtra("password", passwordEdit.getText().toString()));
		}
	}
}
