package com.melvetia.widget.xclcharts;

import android.graphics.Color;
import android.graphics.Paint;

/** The category (X) axis of an AreaChart: one label per category. */
public class CategoryAxis {

	boolean lineVisible = true;
	boolean ticksVisible = true;
	boolean tickMarksVisible = true;
	boolean labelsVisible = true;
	int labelMargin = 10;
	final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	CategoryAxis() {
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(18);
	}

	/** Shows or hides the axis line. */
	public void setAxisLineVisible(boolean visible) {
		lineVisible = visible;
	}

	/** Shows or hides the ticks. */
	public void setTicksVisible(boolean visible) {
		ticksVisible = visible;
	}

	/** The gap between the axis and its labels. */
	public void setLabelMargin(int margin) {
		labelMargin = margin;
	}

	/** Shows or hides the tick marks at the labels. */
	public void setTickMarksVisible(boolean visible) {
		tickMarksVisible = visible;
	}

	/** Shows or hides the labels. */
	public void setLabelsVisible(boolean visible) {
		labelsVisible = visible;
	}

	/** The labels' paint. */
	public Paint getLabelPaint() {
		return labelPaint;
	}
}
