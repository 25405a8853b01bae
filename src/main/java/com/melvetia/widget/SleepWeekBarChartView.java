package com.melvetia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvetia.bean.WeekSleepItem;

/** Seven nights of sleep minutes; the deep part of each bar is in the reached colour. */
public class SleepWeekBarChartView extends WeekBarChartView<WeekSleepItem> {

	public SleepWeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int value(int i) {
		return bars.get(i).getWeekSleepMins();
	}

	@Override
	int reached(int i) {
		return bars.get(i).getDepth();
	}
}
