package com.melvetia.fiiapp;

import com.melvetia.widget.xclcharts.PointLabelFormatter;

/** Point labels of the friend's step chart: the whole number. */
final class FriendInfoChartCallback implements PointLabelFormatter {
	final FriendInfoDetailActivity activity;

	FriendInfoChartCallback(FriendInfoDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public String format(Double value) {
		return String.valueOf(value.intValue());
	}
}
