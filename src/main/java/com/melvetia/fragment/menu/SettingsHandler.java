package com.melvetia.fragment.menu;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melvetia.fiiapp.AlarmClockActivity;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.ToastUtils;

/**
 * -100: a band is bound, so the alarm clocks open. The avatar upload's result: 2 sends the
 * profile with the new logo, 3 reports the failure.
 */
final class SettingsHandler extends Handler {

	SettingsHandler(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	final SettingsFragment fragment;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -100:
			fragment.startActivity(new Intent(fragment.getActivity(), AlarmClockActivity.class));
			break;
		case 2:
			fragment.syncProfile();
			break;
		case 3:
			fragment.dismissLoading();
			ToastUtils.show(R.string.uploadlogofailtxt);
			break;
		}
	}
}
