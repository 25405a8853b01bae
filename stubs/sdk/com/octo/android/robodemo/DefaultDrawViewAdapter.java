/*
 * STAND-IN for RoboDemo (com.octo.android.robodemo; Maven Central has no jar of it): draws each
 * point as the drawable centred on it with its label below.
 */
package com.octo.android.robodemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.util.List;

public class DefaultDrawViewAdapter implements DrawViewAdapter {

	private final Drawable drawable;
	private final TextPaint textPaint;
	private final List<LabeledPoint> points;

	public DefaultDrawViewAdapter(Context context, Drawable drawable, TextPaint textPaint, List<LabeledPoint> points) {
		this.drawable = drawable;
		this.textPaint = textPaint;
		this.points = points;
	}

	@Override
	public int getPointsCount() {
		return points.size();
	}

	@Override
	public void drawPoint(Canvas canvas, int index) {
		LabeledPoint p = points.get(index);
		int w = drawable.getIntrinsicWidth() / 2;
		int h = drawable.getIntrinsicHeight() / 2;
		drawable.setBounds(p.x - w, p.y - h, p.x + w, p.y + h);
		drawable.draw(canvas);
		float width = textPaint.measureText(p.text);
		float left = Math.max(0, Math.min(p.x - width / 2, canvas.getWidth() - width));
		canvas.drawText(p.text, left, p.y + h + textPaint.getTextSize(), textPaint);
	}
}
