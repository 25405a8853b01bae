/*
 * Fills the DayDetailActivity day template with steps. The overrides supply the target, the
 * calories and the hourly bars, all from databaseManager for currentDate and userId.
 */
package com.melvetia.fiiapp;

import android.widget.TextView;

import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.WeekSportItem;

import java.util.List;

/** One day's steps against the target, the calories burnt and the steps per hour. */
public class SportDetailActivity extends DayDetailActivity<WeekSportItem> {
	private TextView stepText;

	public SportDetailActivity() {
		super(R.string.main_sporttxt, R.color.mainsportbararccolor, R.layout.sportdetail_layout, R.string.steptxt);
	}

	@Override
	public void initViews() {
		stepText = (TextView) findViewById(R.id.sportdetail_steptxt);
		initViews(R.id.sportdetail_datetxt, R.id.sportdetail_targettxt, R.id.sportdetail_calorietxt,
				R.id.sportdetail_bar, R.id.sportdetail_btn, R.color.sportreachedcolor, R.color.sportnotreachedcolor);
	}

	@Override
	String targetValue() {
		// This also writes the day's step total into stepText, so it relies on initViews having
		// run first.
		stepText.setText(databaseManager.getTotalStepCount(currentDate, userId) + getString(R.string.steptxt));
		SportSetting setting = databaseManager.getLatestSportSetting(currentDate, userId);
		return setting == null ? null : setting.getValue();
	}

	@Override
	int calories() {
		return databaseManager.getTotalCalorie(currentDate, userId);
	}

	@Override
	int addHours(int[] totals) {
		int max = 0;
		List<SportItem> items = databaseManager.getSportItems(currentDate, userId);
		// Each item adds its steps to slot hour % 24, and max follows the largest running slot.
		// For example, 300 and 200 steps at hour 8 give 500. A null list returns 0.
		for (int i = 0; items != null && i < items.size(); i++)
			max = Math.max(max, totals[items.get(i).getHour() % 24] += items.get(i).getStepCount());
		return max;
	}

	@Override
	WeekSportItem bar(int hour, int total) {
		WeekSportItem item = new WeekSportItem();
		item.setDay(hour);
		item.setWeekSportCount(total);
		return item;
	}
}
