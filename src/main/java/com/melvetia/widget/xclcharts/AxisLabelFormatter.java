package com.melvetia.widget.xclcharts;

/** Turns a data-axis value into its label. */
public interface AxisLabelFormatter {
	String format(String value);
}
