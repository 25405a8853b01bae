package com.melvetia.fragment.menu;

import com.melvetia.widget.xclcharts.PointLabelFormatter;

/** Point labels of the month line charts: the whole number. */
final class PointLabelListener implements PointLabelFormatter {

	@Override
	public String format(Double value) {
		return String.valueOf(value.intValue());
	}
}
