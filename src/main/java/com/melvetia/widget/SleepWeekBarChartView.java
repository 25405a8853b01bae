package com.melvetia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvetia.bean.WeekSleepItem;

import java.util.ArrayList;
import java.util.List;

/** Seven nights of sleep minutes; the deep part of each bar is in the reached colour. */
public class SleepWeekBarChartView extends WeekBarChartView {

	private List<WeekSleepItem> bars = new ArrayList<WeekSleepItem>();

	public SleepWeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarList(List<WeekSleepItem> bars) {
		this.bars = bars;
	}

	@Override
	int size() {
		return bars.size();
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
