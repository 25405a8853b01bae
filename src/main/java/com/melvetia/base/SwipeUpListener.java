package com.melvetia.base;

/** Told of a vertical fling seen by GestureListener. */
public interface SwipeUpListener {

	void onSwipeUp();

	void onSwipeDown();
}
