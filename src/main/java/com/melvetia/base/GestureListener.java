package com.melvetia.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a vertical fling into onSwipeUp/onSwipeDown of its SwipeUpListener. A fling counts when
 * it is more vertical than horizontal and covers at least 50dp.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	private final float minDistance;
	private SwipeUpListener swipeListener;

	public GestureListener(Context context) {
		minDistance = 50 * context.getResources().getDisplayMetrics().density;
	}

	public void setSwipeListener(SwipeUpListener listener) {
		swipeListener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null || swipeListener == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dy) < minDistance || Math.abs(dy) < Math.abs(dx)) {
			return false;
		}
		if (dy < 0) {
			swipeListener.onSwipeUp();
		} else {
			swipeListener.onSwipeDown();
		}
		return true;
	}
}
