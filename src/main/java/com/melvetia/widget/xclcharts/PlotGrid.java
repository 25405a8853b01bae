package com.melvetia.widget.xclcharts;

/** Grid lines of an AreaChart's plot area; none are drawn until switched on. */
public class PlotGrid {

	boolean horizontal;
	boolean vertical;

	/** Draws a horizontal line at each data-axis step. */
	public void showHorizontalLines() {
		horizontal = true;
	}

	/** Draws a vertical line at each category. */
	public void showVerticalLines() {
		vertical = true;
	}
}
