package com.melvetia.fiiapp;

import android.os.Handler;
import android.os.Message;

import com.melvetia.utils.ToastUtils;

/** The avatar upload's result: 2 saves the profile with the new logo, 3 reports the failure. */
final class AvatarUploadHandler extends Handler {

	AvatarUploadHandler(UpdatePersonalInfoActivity activity) {
		this.activity = activity;
	}

	final UpdatePersonalInfoActivity activity;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			activity.saveProfile();
			break;
		case 3:
			activity.dismissProgressDialog();
			ToastUtils.show(R.string.uploadlogofailtxt);
			break;
		}
	}
}
