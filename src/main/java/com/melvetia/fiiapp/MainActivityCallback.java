package com.melvetia.fiiapp;

import android.view.MotionEvent;

/** Gets every touch MainActivity dispatches, before normal handling. */
public interface MainActivityCallback {
	void onDispatchTouchEvent(MotionEvent ev);
}
