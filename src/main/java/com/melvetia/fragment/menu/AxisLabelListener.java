package com.melvetia.fragment.menu;

import com.melvetia.widget.xclcharts.AxisLabelFormatter;

/** Data-axis labels of the month line charts: the whole number. */
final class AxisLabelListener implements AxisLabelFormatter {

	@Override
	public String format(String value) {
		return String.valueOf((int) Double.parseDouble(value));
	}
}
