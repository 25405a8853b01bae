package com.melvetia.widget.xclcharts;

/** The value (Y) axis of an AreaChart: range 0..max, labels every step. */
public class DataAxis {

	double max = 100;
	double step = 10;
	boolean lineVisible = true;
	boolean ticksVisible = true;
	boolean labelsVisible = true;
	AxisLabelFormatter formatter;

	/** The axis maximum. */
	public void setAxisMax(double max) {
		this.max = max;
	}

	/** The distance between labels. */
	public void setAxisSteps(double step) {
		this.step = step;
	}

	/** Shows or hides the axis line. */
	public void setAxisLineVisible(boolean visible) {
		lineVisible = visible;
	}

	/** Shows or hides the tick marks. */
	public void setTicksVisible(boolean visible) {
		ticksVisible = visible;
	}

	/** Shows or hides the labels. */
	public void setLabelsVisible(boolean visible) {
		labelsVisible = visible;
	}

	public void setLabelFormatter(AxisLabelFormatter formatter) {
		this.formatter = formatter;
	}
}
