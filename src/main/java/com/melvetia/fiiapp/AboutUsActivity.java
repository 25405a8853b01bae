/*
 * Shows the about screen from a title and layout alone; initViews, the ActivityCallback hook
 * handed to setContentLayout, has no views to wire.
 */
package com.melvetia.fiiapp;

import android.os.Bundle;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;

/** About the app. */
public class AboutUsActivity extends BaseActivity implements ActivityCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.aboutustxt);
		setContentLayout(R.layout.aboutus_layout, this);
	}

	@Override
	public void initViews() {
	}
}
