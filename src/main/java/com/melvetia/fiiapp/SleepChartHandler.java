package com.melvetia.fiiapp;

import android.os.Handler;
import android.os.Message;

/** Draws the sleep chart just filled: message 0 the first page's, 1 the second page's. */
final class SleepChartHandler extends Handler {

	final SleepDetailActivity activity;

	SleepChartHandler(SleepDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.firstChartStep++;
			activity.firstBarChart.invalidate();
		} else {
			activity.secondChartStep++;
			activity.secondBarChart.invalidate();
		}
	}
}
