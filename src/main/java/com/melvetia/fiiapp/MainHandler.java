package com.melvetia.fiiapp;

import android.os.Handler;
import android.os.Message;

import com.melvetia.utils.ToastUtils;

/** Message 11: the band connection was lost (DeviceEvent 3); tells the user. */
final class MainHandler extends Handler {

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 11) {
			ToastUtils.show(R.string.band_disconnected_txt);
		}
	}
}
