package com.melvetia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvetia.bean.WeekDietItem;

/** Seven days of eaten calories; days at or above the target are in the reached colour. */
public class DietWeekBarChartView extends WeekBarChartView<WeekDietItem> {

	public DietWeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int value(int i) {
		return bars.get(i).getWeekDietCount();
	}
}
