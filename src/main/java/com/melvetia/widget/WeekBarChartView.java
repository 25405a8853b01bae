/*
 * Draws a bar chart whose bars come from a subclass: value(i) gives the height of bar i and
 * reached(i) gives the part of it drawn over in the reached colour. Callers set offsets, colours,
 * label lists, target and max through the setters, and onDraw reads all of them on each pass.
 * setMax is the only setter that calls invalidate, so settings made after it show at the next
 * redraw. Bar count and slot width come from the bars list, and labels are matched to bars by
 * index.
 */
package com.melvetia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars scaled to max, with Y labels on the left and X labels below. Each bar is drawn in
 * the not-reached colour, its reached part (see reached(i)) over it in the reached colour: by
 * default the whole bar when it is at or above the target.
 */
public abstract class WeekBarChartView<T> extends View {

	/**
	 * One paint serves the axis, labels and bars, so onDraw sets its colour before each of them.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The offsets are pixels used as they are; scaleSize is in sp and is multiplied by
	 * scaledDensity in onDraw.
	 */
	private int scaleYOffset, scaleXOffset, leftOffset, rightOffset, scaleSize = 8;
	private int axisColor, scaleColor, reachedColor, notReachedColor;
	private List<String> yScaleList = new ArrayList<String>();
	private List<String> xScaleList = new ArrayList<String>();
	/**
	 * Package-private so that subclasses and reached() can compare against it.
	 */
	int target;
	/**
	 * Zero or less means no bars are drawn, though labels still are.
	 */
	private int max;
	List<T> bars = new ArrayList<T>();

	WeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Value of bar i, read from bars by the subclass; it is compared with target and clamped to
	 * max when drawn.
	 */
	abstract int value(int i);

	/** The part of bar i drawn in the reached colour. */
	int reached(int i) {
		// All or nothing. With target 8000, a bar of 9000 is wholly reached, while a bar of 7000
		// gets a reached rectangle of zero height.
		return value(i) >= target ? value(i) : 0;
	}

	public void setBarList(List<T> bars) {
		this.bars = bars;
	}

	public void setScaleYOffset(int offset) {
		scaleYOffset = offset;
	}

	public void setScaleXOffset(int offset) {
		scaleXOffset = offset;
	}

	public void setLeftOffset(int offset) {
		leftOffset = offset;
	}

	public void setRightOffset(int offset) {
		rightOffset = offset;
	}

	/** Label text size in sp. */
	public void setScaleSize(int size) {
		scaleSize = size;
	}

	public void setAxisColor(int color) {
		axisColor = color;
	}

	public void setScaleColor(int color) {
		scaleColor = color;
	}

	public void setReachedColor(int color) {
		reachedColor = color;
	}

	public void setNotReachedColor(int color) {
		notReachedColor = color;
	}

	public void setYScaleList(List<String> list) {
		yScaleList = list;
	}

	public void setXScaleList(List<String> list) {
		xScaleList = list;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(scaleSize * density);
		float left = leftOffset, right = getWidth() - rightOffset;
		// The plot runs from scaleYOffset / 2 below the top down to scaleYOffset above the bottom,
		// leaving room for the X labels under the axis.
		float bottom = getHeight() - scaleYOffset, top = scaleYOffset / 2f;
		paint.setColor(axisColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(scaleColor);
		for (int i = 0; i < yScaleList.size(); i++) {
			// Label 0 sits on the axis and the last one at the top, spaced evenly. With 5 labels,
			// bottom 400 and top 20, each step is 95 px. Math.max keeps a single label from
			// dividing by zero and puts it on the axis.
			float y = bottom - (bottom - top) * i / Math.max(1, yScaleList.size() - 1);
			canvas.drawText(yScaleList.get(i), 0, y, paint);
		}
		int n = bars.size();
		// Each bar gets an equal slot; Math.max avoids dividing by zero when the list is empty.
		float slot = (right - left) / Math.max(1, n);
		for (int i = 0; i < n; i++) {
			// The X label and the bar both start at x, with the bar half a slot wide.
			float x = left + slot * i + scaleXOffset;
			// Bars without a matching X label are still drawn.
			if (i < xScaleList.size()) {
				paint.setColor(scaleColor);
				// Baseline sits a quarter of scaleYOffset above the view bottom, inside the space
				// left below the axis.
				canvas.drawText(xScaleList.get(i), x, getHeight() - scaleYOffset / 4f, paint);
			}
			if (max <= 0) {
				continue;
			}
			float w = slot / 2;
			paint.setColor(notReachedColor);
			// Heights are clamped to max. With max 10000, a value of 12000 fills the full plot
			// height, and a value of 5000 fills half.
			canvas.drawRect(x, bottom - (bottom - top) * Math.min(value(i), max) / max, x + w, bottom, paint);
			paint.setColor(reachedColor);
			// Drawn after the not-reached bar, so it covers that bar from the axis up to the
			// reached height.
			canvas.drawRect(x, bottom - (bottom - top) * Math.min(reached(i), max) / max, x + w, bottom, paint);
		}
	}
}
