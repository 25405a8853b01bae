package com.melvetia.widget.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvetia.utils.DisplayUtils;

/** The empty frame behind a line chart: the axes and horizontal grid lines diff dp apart. */
public class BlankChartView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int diff = 20;

	public BlankChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(1);
	}

	public void setAxisColor(int color) {
		paint.setColor(color);
	}

	/** Gap between the grid lines, in dp. */
	public void setDiff(int diff) {
		this.diff = diff;
	}

	public void setStokeWidth(int width) {
		paint.setStrokeWidth(width);
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int side = DisplayUtils.dip2px(getContext(), 20);
		int gap = Math.max(1, DisplayUtils.dip2px(getContext(), diff));
		int bottom = getHeight() - side;
		canvas.drawLine(side, 0, side, bottom, paint);
		for (int y = bottom; y >= 0; y -= gap) {
			canvas.drawLine(side, y, getWidth() - side, y, paint);
		}
	}
}
