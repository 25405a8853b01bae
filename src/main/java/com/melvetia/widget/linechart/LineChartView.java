package com.melvetia.widget.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.melvetia.utils.DisplayUtils;
import com.melvetia.widget.xclcharts.AreaChart;

/** A view drawing one AreaChart, which the caller sets up through getChart(). */
public class LineChartView extends View {

	private final AreaChart chart = new AreaChart();

	public LineChartView(Context context) {
		super(context);
	}

	/** The month's chart; the days come in as the chart's categories. */
	public LineChartView(Context context, int year, int month) {
		super(context);
	}

	/** Default padding of the plot area (left, top, right, bottom) in pixels. */
	public int[] getBarLnDefaultSpadding() {
		int side = DisplayUtils.dip2px(getContext(), 20);
		return new int[] { side, DisplayUtils.dip2px(getContext(), 24), side, DisplayUtils.dip2px(getContext(), 32) };
	}

	public AreaChart getChart() {
		return chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.render(canvas, getWidth(), getHeight());
	}
}
