package com.melvetia.fiiapp;

import com.melvetia.widget.xclcharts.AxisLabelFormatter;

/** Data-axis labels of the friend's step chart: the whole number. */
final class FriendInfoAxisCallback implements AxisLabelFormatter {
	final FriendInfoDetailActivity activity;

	FriendInfoAxisCallback(FriendInfoDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public String format(String value) {
		return String.valueOf((int) Double.parseDouble(value));
	}
}
