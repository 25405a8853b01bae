package com.melvetia.fragment.menu;

import android.view.MotionEvent;

import com.melvetia.fiiapp.MainActivityCallback;

/** Hands MainActivity's touch events to the home tab's swipe detector. */
final class MainActivityCallbackImpl implements MainActivityCallback {

	final MainFragment owner;

	MainActivityCallbackImpl(MainFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDispatchTouchEvent(MotionEvent event) {
		owner.gestureDetector.onTouchEvent(event);
	}
}
