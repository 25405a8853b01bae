package com.melvetia.adapter;

import android.view.View;

/** The spacing button of a reminder row was tapped. */
public interface SportRemindCallback {
	void onSpacingButtonClick(View view);
}
