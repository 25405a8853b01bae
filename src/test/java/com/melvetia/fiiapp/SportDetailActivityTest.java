/*
 * Seeds a sport item yesterday (1234 steps at hour 9) and a diet item today (650 calories at noon)
 * for user "walker". It then opens SportDetailActivity and DietDetailActivity on today and reads
 * their text views. One Intent serves both screens: setClass changes only its target, so both get
 * the same currentdate extra.
 */
package com.melvetia.fiiapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melvetia.bean.DietItem;
import com.melvetia.bean.SportItem;
import com.melvetia.database.DatabaseManager;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The sport and diet detail screens: one day's totals from the DB, moved a day back. */
@RunWith(RobolectricTestRunner.class)
public class SportDetailActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showTheDayTotalsAndMoveADayBack() {
		// Makes the current user the same id the seeded rows carry.
		PrefUtils.putString(context, "currentuserid", "walker");
		SportItem sport = new SportItem();
		sport.setUserId("walker");
		sport.setItemDate(HexUtils.parseDate(StandIn.day(1)));
		sport.setHour(9);
		sport.setStepCount(1234);
		sport.setCalorie("56");
		DatabaseManager.addSportItem(sport);
		DietItem diet = new DietItem();
		diet.setUserId("walker");
		diet.setItemDate(HexUtils.parseDate(StandIn.day(0)));
		diet.setHour(12);
		diet.setCaloriesCount(650);
		DatabaseManager.addDietItem(diet);
		Intent today = new Intent().putExtra("currentdate", new Date());
		Activity steps = Robolectric.buildActivity(SportDetailActivity.class,
				today.setClass(context, SportDetailActivity.class)).setup().get();
		// Today has no sport item, so the step total is 0 followed by the unit text.
		assertEquals("0" + steps.getString(R.string.steptxt), text(steps, R.id.sportdetail_steptxt));
		steps.findViewById(R.id.base_prevday).performClick();
		// One day back, the date text is the same string StandIn.day(1) gives, and the steps show
		// yesterday's 1234.
		assertEquals(StandIn.day(1), text(steps, R.id.sportdetail_datetxt));
		assertEquals("1234" + steps.getString(R.string.steptxt), text(steps, R.id.sportdetail_steptxt));
		Activity food = Robolectric.buildActivity(DietDetailActivity.class,
				today.setClass(context, DietDetailActivity.class)).setup().get();
		// Today's diet item gives 650 followed by the calorie unit text.
		assertEquals("650" + food.getString(R.string.caloriestxt), text(food, R.id.dietdetail_calorietxt));
	}
}
