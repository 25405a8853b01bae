/*
 * Checks the three password fields on the device, then sends the change for the stored current
 * account through ProfileUpdater; the reply comes back to onUserUpdated, which closes the screen
 * on success.
 */
package com.melvetia.fiiapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.listener.user.UserUpdatedListener;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

/** Changes the account's password on the server: old password, new one twice. */
public class ChangePwdActivity extends BaseActivity implements ActivityCallback,
		View.OnClickListener, UserUpdatedListener {

	private EditText oldEdit;
	private EditText newEdit;
	private EditText confirmEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.changepwdtxt);
		setContentLayout(R.layout.changepwd_layout, this);
	}

	@Override
	public void initViews() {
		oldEdit = (EditText) findViewById(R.id.changepwd_old);
		newEdit = (EditText) findViewById(R.id.changepwd_new);
		confirmEdit = (EditText) findViewById(R.id.changepwd_confirm);
		findViewById(R.id.changepwd_okbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String newPwd = newEdit.getText().toString();
		// Only the old and new fields are checked for emptiness; the confirm field is only
		// compared with the new one, so an empty confirm fails that check whenever a new password
		// is typed.
		if (TextUtils.isEmpty(oldEdit.getText()) || TextUtils.isEmpty(newPwd)) {
			ToastUtils.show(R.string.inputpwdtxt);
		} else if (!newPwd.equals(confirmEdit.getText().toString())) {
			ToastUtils.show(R.string.pwdnotsametxt);
		} else {
			// The progress dialog stays up until onUserUpdated dismisses it, whether the reply is
			// an error or not.
			showProgressDialog();
			new ProfileUpdater(this).changePassword(PrefUtils.getString(this, "currentaccount"),
					oldEdit.getText().toString(), newPwd, this);
		}
	}

	@Override
	public void onUserUpdated(RspStringEntity data) {
		dismissProgressDialog();
		// On an error reply the screen stays open with the fields still as typed.
		if (!isResponseError(data)) {
			ToastUtils.show(R.string.pwdchangedtxt);
			finish();
		}
	}
}
