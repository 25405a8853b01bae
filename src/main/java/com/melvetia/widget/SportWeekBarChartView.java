package com.melvetia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvetia.bean.WeekSportItem;

/** Seven days of steps; days at or above the target are in the reached colour. */
public class SportWeekBarChartView extends WeekBarChartView<WeekSportItem> {

	public SportWeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int value(int i) {
		return bars.get(i).getWeekSportCount();
	}
}
