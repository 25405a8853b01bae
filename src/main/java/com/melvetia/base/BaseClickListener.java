/*
 * Routes BaseActivity's clicks by view id: the back button finishes the activity, and any other
 * id, only while a DaySwitchListener is set, goes back a day for base_prevday and forward
 * otherwise.
 */
package com.melvetia.base;

import android.view.View;

import com.melvetia.fiiapp.R;

/** Clicks of BaseActivity's back button and date bar. */
class BaseClickListener implements View.OnClickListener {

	final BaseActivity activity;

	BaseClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.titleLeft) {
			activity.finish();
		} else if (activity.daySwitchListener != null) {
			if (id == R.id.base_prevday) {
				activity.daySwitchListener.goToPreviousDay();
			} else {
				activity.daySwitchListener.goToNextDay();
			}
		}
	}
}
