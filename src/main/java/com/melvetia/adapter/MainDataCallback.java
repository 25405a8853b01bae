package com.melvetia.adapter;

import android.view.View;

import com.melvetia.bean.DataStatistical;

/** Told of a tap on a calendar day: the view is tagged "yyyy-MM-dd", the row is null without data. */
public interface MainDataCallback {
	void onCalendarItemClick(View view, DataStatistical statistical);
}
