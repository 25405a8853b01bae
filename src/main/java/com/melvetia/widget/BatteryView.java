/*
 * Draws the battery from the view's current size on each draw; setLevel stores the level and
 * redraws.
 */
package com.melvetia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A battery outline filled to the band's level (0-100). */
public class BatteryView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int level;

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setLevel(int level) {
		// Out-of-range levels are clamped, so 130 becomes 100 and -5 becomes 0.
		this.level = Math.max(0, Math.min(100, level));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The cap on the right takes a tenth of the width.
		float w = getWidth(), h = getHeight(), cap = w / 10f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(1, 1, w - cap - 1, h - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w - cap, h / 3f, w, h * 2 / 3f, paint);
		// The fill spans the body's inner width times level/100: width 40 gives cap 4 and inner
		// width 30, so level 50 ends at x 18.
		canvas.drawRect(3, 3, 3 + (w - cap - 6) * level / 100f, h - 3, paint);
	}
}
