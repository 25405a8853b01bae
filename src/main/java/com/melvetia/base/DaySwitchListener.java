package com.melvetia.base;

/** Told when the previous/next buttons of the activity's date bar are pressed. */
public interface DaySwitchListener {

	void goToPreviousDay();

	void goToNextDay();
}
