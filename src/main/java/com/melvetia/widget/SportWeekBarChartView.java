package com.melvetia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvetia.bean.WeekSportItem;

import java.util.ArrayList;
import java.util.List;

/** Seven days of steps; days at or above the target are in the reached colour. */
public class SportWeekBarChartView extends WeekBarChartView {

	private List<WeekSportItem> bars = new ArrayList<WeekSportItem>();

	public SportWeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarList(List<WeekSportItem> bars) {
		this.bars = bars;
	}

	@Override
	int size() {
		return bars.size();
	}

	@Override
	int value(int i) {
		return bars.get(i).getWeekSportCount();
	}

	@Override
	int reached(int i) {
		return value(i) >= target ? value(i) : 0;
	}
}
