/*
 * Seeds a sleep setting and three sleep items for user "sleeper", then opens SleepDetailActivity
 * on today and reads the shown hours and times. shown builds a view id name from "sleep" + page +
 * field + "txt", looks it up by resource name and reads it from the ViewSwitcher's current child.
 * The page name, "first" or "second", must therefore match whichever child is current after the
 * day clicks. The main looper is idled after clicks so the switch settles before reading.
 */
package com.melvetia.fiiapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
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

/** The sleep detail screen: one night from the DB, moved a day back and forth. */
@RunWith(RobolectricTestRunner.class)
public class SleepDetailActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Instance used by the sleep helper's insertSleepItem; the setting goes through a static
	 * DatabaseManager call instead.
	 */
	private final DatabaseManager db = new DatabaseManager(context);
	private String userId;

	/**
	 * Stores one item on the day StandIn.day gives for daysBefore days ago; start and end are
	 * minutes after midnight, and value is 0 for deep or 1 for light, as the seeding lines note.
	 */
	private void sleep(int daysBefore, int start, int end, int value) {
		SleepItem item = new SleepItem();
		item.setUserId(userId);
		item.setItemDate(HexUtils.parseDate(StandIn.day(daysBefore)));
		item.setStartMinutes(start);
		item.setEndMinutes(end);
		item.setSleepValue(value);
		db.insertSleepItem(item);
	}

	private static String shown(SleepDetailActivity activity, String page, String field) {
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.sleepdetail_switcher);
		// Resolves the id by name at run time, e.g. "first" and "delphhours" give
		// "sleepfirstdelphhourstxt".
		int id = activity.getResources().getIdentifier("sleep" + page + field + "txt", "id", activity.getPackageName());
		return ((TextView) switcher.getCurrentView().findViewById(id)).getText().toString();
	}

	@Test
	public void showsANightAndSwitchesDaysButNotPastToday() {
		userId = "sleeper";
		PrefUtils.putString(context, "currentuserid", userId);
		SleepSetting setting = new SleepSetting();
		setting.setUserId(userId);
		setting.setStartTime(1350);
		// 1350 is 22:30, and 425 is 7 × 60 + 5, shown below as "7:05" with no leading zero.
		setting.setEndTime(425);
		// Dated well before the days shown.
		setting.setSetupTime(HexUtils.parseDate("2000-01-01"));
		DatabaseManager.addSleepSetting(setting);
		sleep(1, 1320, 1440, 0); // last evening: 2 h deep
		sleep(0, 0, 420, 1); // this morning: 7 h light
		sleep(1, 0, 60, 0); // the night before: 1 h deep
		SleepDetailActivity activity = Robolectric.buildActivity(SleepDetailActivity.class,
				new Intent(context, SleepDetailActivity.class).putExtra("currentdate", new Date())).setup().get();
		// Today's night: 1320 to 1440 the evening before is 120 minutes, or "2.0" deep, and 0 to
		// 420 this morning is "7.0" light.
		assertEquals("2.0", shown(activity, "first", "delphhours"));
		assertEquals("7.0", shown(activity, "first", "lighthours"));
		assertEquals("22:30", shown(activity, "first", "starttime"));
		assertEquals("7:05", shown(activity, "first", "endtime"));

		activity.findViewById(R.id.base_prevday).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The night before: 0 to 60 is "1.0" deep, with no light sleep.
		assertEquals("1.0", shown(activity, "second", "delphhours"));
		assertEquals("0.0", shown(activity, "second", "lighthours"));

		// The first click returns to today; the second would pass today and is not followed, so
		// the current page is "first" again and shows today's 2.0.
		activity.findViewById(R.id.base_nextday).performClick();
		activity.findViewById(R.id.base_nextday).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2.0", shown(activity, "first", "delphhours"));
	}
}
