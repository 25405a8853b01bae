/*
 * Renders a line and area chart straight onto a canvas: the owning view passes its size to render,
 * which draws grid, axes, category labels, then each series' line, area, peak label and legend
 * entry. The DataAxis, CategoryAxis, PlotGrid and PlotLegend objects are returned for configuring
 * but kept, so changes to them apply at the next render. The category axis label paint is shared
 * by every piece of text drawn.
 */
package com.melvetia.widget.xclcharts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Area line chart: categories along X, each series a line over a filled area from 0 to the data
 * axis maximum, drawn inside the padding.
 */
public class AreaChart {

	/**
	 * Pixel padding between the canvas edges and the plot area.
	 */
	private int left, top, right, bottom;
	private List<String> categories = new ArrayList<String>();
	private List<AreaData> series = new ArrayList<AreaData>();
	private boolean areaVisible = true;
	private boolean lineVisible = true;
	private int areaAlpha = 255;
	private PointLabelFormatter pointFormatter;
	private final DataAxis dataAxis = new DataAxis();
	private final CategoryAxis categoryAxis = new CategoryAxis();
	private final PlotGrid grid = new PlotGrid();
	private final PlotLegend legend = new PlotLegend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Padding of the plot area: left, top, right, bottom. */
	public void setPadding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** The category labels. */
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	/** The series. */
	public void setSeries(List<AreaData> series) {
		this.series = series;
	}

	/** Fills the areas below the lines. */
	public void setAreaVisible(boolean visible) {
		areaVisible = visible;
	}

	/** Draws the lines. */
	public void setLineVisible(boolean visible) {
		lineVisible = visible;
	}

	/** Alpha (0-255) of the area fill. */
	public void setAreaAlpha(int alpha) {
		areaAlpha = alpha;
	}

	/** Formats the label drawn above each series' highest point. */
	public void setPointLabelFormatter(PointLabelFormatter formatter) {
		pointFormatter = formatter;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return grid;
	}

	public PlotLegend getPlotLegend() {
		return legend;
	}

	/**
	 * Draws in layers, grid and axes first, then series in list order, so later series paint over
	 * earlier ones.
	 */
	public void render(Canvas canvas, int width, int height) {
		// y0 is the bottom of the plot and y1 the top, since canvas y grows downward.
		float x0 = left, y0 = height - bottom, x1 = width - right, y1 = top;
		int n = categories.size();
		// Spacing between categories; a single category puts every point at x0.
		float dx = n > 1 ? (x1 - x0) / (n - 1) : 0;
		// Falls back to 1 when the axis max is zero or less, which keeps the divisions below
		// finite.
		double max = dataAxis.max > 0 ? dataAxis.max : 1;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.LTGRAY);
		// Without a positive step the loop would never end, so no grid, ticks or data labels are
		// drawn then. With max 100 and step 25, lines sit at 0, 25, 50, 75 and 100.
		if (dataAxis.step > 0) {
			for (double v = 0; v <= max; v += dataAxis.step) {
				float y = (float) (y0 - (y0 - y1) * v / max);
				if (grid.horizontal) {
					canvas.drawLine(x0, y, x1, y, paint);
				}
				if (dataAxis.ticksVisible) {
					canvas.drawLine(x0 - 5, y, x0, y, paint);
				}
				if (dataAxis.labelsVisible) {
					String label = String.valueOf((int) v);
					if (dataAxis.formatter != null) {
						label = dataAxis.formatter.format(label);
					}
					// Uses the category axis paint, so its size, colour and alignment apply to
					// these labels too.
					canvas.drawText(label, 0, y, categoryAxis.labelPaint);
				}
			}
		}
		if (dataAxis.lineVisible) {
			canvas.drawLine(x0, y0, x0, y1, paint);
		}
		if (categoryAxis.lineVisible) {
			canvas.drawLine(x0, y0, x1, y0, paint);
		}
		for (int i = 0; i < n; i++) {
			float x = x0 + dx * i;
			if (grid.vertical) {
				canvas.drawLine(x, y0, x, y1, paint);
			}
			if (categoryAxis.tickMarksVisible) {
				canvas.drawLine(x, y0, x, y0 + 5, paint);
			}
			if (categoryAxis.labelsVisible) {
				canvas.drawText(categories.get(i), x, y0 + categoryAxis.labelMargin
						+ categoryAxis.labelPaint.getTextSize(), categoryAxis.labelPaint);
			}
		}
		for (int s = 0; s < series.size(); s++) {
			AreaData line = series.get(s);
			Path path = new Path();
			int highest = -1;
			// Points stop at whichever is shorter, the values or the categories.
			for (int i = 0; i < line.values.size() && i < n; i++) {
				// Values above max are clamped to the top edge; with max 100, a value of 150 is
				// drawn at y1.
				float y = (float) (y0 - (y0 - y1) * Math.min(line.values.get(i), max) / max);
				if (i == 0) {
					path.moveTo(x0, y);
				} else {
					path.lineTo(x0 + dx * i, y);
				}
				// A strict comparison keeps the first index of a tied maximum.
				if (highest < 0 || line.values.get(i) > line.values.get(highest)) {
					highest = i;
				}
			}
			// A series with no drawable point draws nothing, not even its legend entry.
			if (highest < 0) {
				continue;
			}
			if (lineVisible) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				paint.setColor(line.lineColor);
				canvas.drawPath(path, paint);
			}
			if (areaVisible) {
				Path area = new Path(path);
				// Closes the area straight down from the last drawn point to the axis, then back
				// to x0.
				area.lineTo(x0 + dx * (Math.min(line.values.size(), n) - 1), y0);
				area.lineTo(x0, y0);
				area.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(line.areaColor);
				// Scales the colour's own alpha: 255 with areaAlpha 128 gives 128, and 128 with
				// 128 gives 64. Later setColor calls reset it.
				paint.setAlpha(Color.alpha(line.areaColor) * areaAlpha / 255);
				canvas.drawPath(area, paint);
			}
			// Only a positive peak gets a label, placed 6 px above the clamped point.
			if (pointFormatter != null && line.values.get(highest) > 0) {
				canvas.drawText(pointFormatter.format(line.values.get(highest)), x0 + dx * highest,
						(float) (y0 - (y0 - y1) * Math.min(line.values.get(highest), max) / max) - 6,
						categoryAxis.labelPaint);
			}
			if (legend.visible) {
				float size = categoryAxis.labelPaint.getTextSize();
				// Entries stack down from the plot's top right, one text height per series index.
				canvas.drawText(line.label, x1, y1 + size * (s + 1), categoryAxis.labelPaint);
				if (legend.boxVisible) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(line.lineColor);
					canvas.drawRect(x1 - size, y1 + size * s, x1 + size, y1 + size * (s + 1), paint);
				}
			}
		}
	}
}
