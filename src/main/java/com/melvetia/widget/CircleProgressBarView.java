/*
 * Draws the ring in onDraw from the fields the setters fill, outermost circle first, each one
 * stepped inward from the last. Only setProgress redraws; the other setters take effect at the
 * next redraw. Colours default to 0, so any left unset draw transparent.
 */
package com.melvetia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: two thin outer circles, an inner circle and an arc of progress/max of the full turn,
 * from the top, clockwise.
 */
public class CircleProgressBarView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Divisor of progress; at 0 or below no arc is drawn.
	 */
	private int max = 100;
	private int progress;
	private int outSideOneColor, outSideTwoColor, inSideColor, arcColor;
	private int outSideStrokeWidth = 3;
	private int inSideStrokeWidth = 10;
	private int type;

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setOutSideCircleOneColor(int color) {
		outSideOneColor = color;
	}

	public void setOutSideCircleTwoColor(int color) {
		outSideTwoColor = color;
	}

	public void setOutSideCircleStrokeWidth(int width) {
		outSideStrokeWidth = width;
	}

	public void setInSideCircleColor(int color) {
		inSideColor = color;
	}

	public void setInSideCircleStrokeWidth(int width) {
		inSideStrokeWidth = width;
	}

	public void setArcColor(int color) {
		arcColor = color;
	}

	/** 0 for the sport ring, 1 for the others; type 0 rounds the arc's ends. */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Stepping in by the outer stroke width keeps the outer circle's stroke inside the view.
		float radius = Math.min(cx, cy) - outSideStrokeWidth;
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeWidth(outSideStrokeWidth);
		paint.setColor(outSideOneColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(outSideTwoColor);
		canvas.drawCircle(cx, cy, radius - outSideStrokeWidth, paint);
		// The inner ring sits two outer strokes in, less half its own stroke; with the defaults 3
		// and 10 on a 100-pixel square the radii are 47, 44 and 36.
		float inner = radius - outSideStrokeWidth * 2 - inSideStrokeWidth / 2f;
		paint.setStrokeWidth(inSideStrokeWidth);
		paint.setColor(inSideColor);
		canvas.drawCircle(cx, cy, inner, paint);
		if (max > 0 && progress > 0) {
			paint.setColor(arcColor);
			paint.setStrokeCap(type == 0 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
			oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
			// -90 degrees is the top; progress is capped at max, so 30 of 120 sweeps 90 degrees
			// and 150 of 100 a full circle.
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
		}
	}
}
