/*
 * STAND-IN for RoboDemo (com.octo.android.robodemo; Maven Central has no jar of it): draws the
 * points of a guide.
 */
package com.octo.android.robodemo;

import android.graphics.Canvas;

public interface DrawViewAdapter {
	int getPointsCount();

	/** Draws point index (its mark and label). */
	void drawPoint(Canvas canvas, int index);
}
