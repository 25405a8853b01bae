package com.melvetia.widget.xclcharts;

/** Turns a point's value into the label drawn above it. */
public interface PointLabelFormatter {
	String format(Double value);
}
