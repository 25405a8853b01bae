package com.melvetia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvetia.bean.WeekDietItem;

import java.util.ArrayList;
import java.util.List;

/** Seven days of eaten calories; days at or above the target are in the reached colour. */
public class DietWeekBarChartView extends WeekBarChartView {

	private List<WeekDietItem> bars = new ArrayList<WeekDietItem>();

	public DietWeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarList(List<WeekDietItem> bars) {
		this.bars = bars;
	}

	@Override
	int size() {
		return bars.size();
	}

	@Override
	int value(int i) {
		return bars.get(i).getWeekDietCount();
	}

	@Override
	int reached(int i) {
		return value(i) >= target ? value(i) : 0;
	}
}
