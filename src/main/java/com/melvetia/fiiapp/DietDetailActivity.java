/*
 * The diet version of the day screen. The target is the value of the latest diet setting for the
 * day, and each diet item's calories are added to its hour's total.
 */
package com.melvetia.fiiapp;

import com.melvetia.bean.DietItem;
import com.melvetia.bean.DietSetting;
import com.melvetia.bean.WeekDietItem;

import java.util.List;

/** One day's eaten calories against the target, and the calories per hour. */
public class DietDetailActivity extends DayDetailActivity<WeekDietItem> {

	public DietDetailActivity() {
		super(R.string.main_diettxt, R.color.maindietbararccolor, R.layout.dietdetail_layout, R.string.caloriestxt);
	}

	@Override
	public void initViews() {
		initViews(R.id.dietdetail_datetxt, R.id.dietdetail_targettxt, R.id.dietdetail_calorietxt,
				R.id.dietdetail_bar, R.id.dietdetail_btn, R.color.dietreachedcolor, R.color.dietnotreachedcolor);
	}

	@Override
	String targetValue() {
		// With no setting this returns null, which the base class shows as a target of 0.
		DietSetting setting = databaseManager.getLatestDietSetting(currentDate, userId);
		return setting == null ? null : setting.getValue();
	}

	@Override
	int calories() {
		return databaseManager.getDietCalories(currentDate, userId);
	}

	@Override
	int addHours(int[] totals) {
		int max = 0;
		List<DietItem> items = databaseManager.getDietItems(currentDate, userId);
		// A null list leaves every total at 0 and returns 0.
		for (int i = 0; items != null && i < items.size(); i++)
			max = Math.max(max, totals[items.get(i).getHour() % 24] += items.get(i).getCaloriesCount());
		return max;
	}

	@Override
	WeekDietItem bar(int hour, int total) {
		WeekDietItem item = new WeekDietItem();
		item.setDay(hour);
		item.setWeekDietCount(total);
		return item;
	}
}
