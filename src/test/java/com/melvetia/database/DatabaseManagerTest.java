/*
 * Runs DatabaseManager against Robolectric's application context, opening a manager before each
 * test and closing it after. Instance methods such as upsertSportItem and insertSleepItem sit
 * alongside static add and get calls. Every static call is made while the opened manager is alive.
 * Each test writes rows through these calls and asserts on what the queries read back: per-user
 * filtering, the upload flags, hour merging, setting lookup by date, and sleep minutes inside a
 * range.
 */
package com.melvetia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.DataStatistical;
import com.melvetia.bean.DietItem;
import com.melvetia.bean.DietSetting;
import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;
import com.melvetia.utils.HexUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	/**
	 * The fixed day for every item and setting, except where a test passes its own day.
	 */
	private static final Date DAY = HexUtils.parseDate("2024-01-15");
	private Context context;
	private DatabaseManager dm;

	@Before
	public void open() {
		context = RuntimeEnvironment.getApplication();
		dm = new DatabaseManager(context);
	}

	@After
	public void close() {
		dm.close();
	}

	/**
	 * Only builds the item; callers decide whether to upsert it. Calorie is a decimal string.
	 */
	private static SportItem sport(String user, int hour, int steps, String calorie) {
		SportItem item = new SportItem();
		item.setUserId(user);
		item.setItemDate(DAY);
		item.setHour(hour);
		item.setStepCount(steps);
		item.setCalorie(calorie);
		return item;
	}

	/**
	 * Inserts at once; start and end are minutes of the day.
	 */
	private void sleep(String user, int start, int end, int value) {
		SleepItem item = new SleepItem();
		item.setUserId(user);
		item.setItemDate(DAY);
		item.setStartMinutes(start);
		item.setEndMinutes(end);
		item.setSleepValue(value);
		dm.insertSleepItem(item);
	}

	/**
	 * Always for user u1, with the setup time parsed from the given day.
	 */
	private static void sportSetting(String id, String day, String value) {
		SportSetting s = new SportSetting();
		s.setId(id);
		s.setUserId("u1");
		s.setValue(value);
		s.setSetupTime(HexUtils.parseDate(day));
		DatabaseManager.addSportSetting(s);
	}

	@Test
	public void schemaMadeOnFirstOpenServesEveryTable() {
		User user = new User();
		user.setId("u1");
		user.setUserName("ann");
		dm.replaceUser(user);
		assertEquals("ann", DatabaseManager.getUser("u1").getUserName());

		FriendInfo friend = new FriendInfo();
		friend.setId("f1");
		friend.setMyUserId("u1");
		DatabaseManager.addFriend(friend);
		assertEquals("f1", DatabaseManager.getFriendsByMyUserId("u1").get(0).getId());

		AlarmClockItem alarm = new AlarmClockItem();
		alarm.setUserId("u1");
		alarm.setHour(7);
		DatabaseManager.addAlarmClock(alarm);
		AlarmClockItem readAlarm = DatabaseManager.getAlarmClocks("u1").get(0);
		assertEquals(7, readAlarm.getHour());
		assertNotNull(readAlarm.getCreateTime());

		SportRemindItem remind = new SportRemindItem();
		remind.setUserId("u1");
		remind.setSpacing(60);
		DatabaseManager.addSportRemindItem(remind);
		assertEquals(60, DatabaseManager.getSportRemindItems("u1").get(0).getSpacing());

		SleepSetting sleepSetting = new SleepSetting();
		sleepSetting.setUserId("u1");
		sleepSetting.setStartTime(1290);
		sleepSetting.setSetupTime(DAY);
		DatabaseManager.addSleepSetting(sleepSetting);
		assertEquals(1290, DatabaseManager.getLatestSleepSetting(DAY, "u1").getStartTime());
		// Never marked uploaded, so the same setting is both the one in force and the pending one.
		assertEquals(1290, DatabaseManager.getUnuploadedSleepSetting("u1").getStartTime());

		DietSetting dietSetting = new DietSetting();
		dietSetting.setUserId("u1");
		dietSetting.setValue("1800");
		dietSetting.setSetupTime(DAY);
		DatabaseManager.addDietSetting(dietSetting);
		assertEquals("1800", DatabaseManager.getLatestDietSetting(DAY, "u1").getValue());
		assertNotNull(DatabaseManager.getUnuploadedDietSetting("u1").getCreateTime());

		DietItem diet = new DietItem();
		diet.setId("d1");
		diet.setUserId("u1");
		diet.setItemDate(DAY);
		diet.setCaloriesCount(500);
		DatabaseManager.addDietItem(diet);
		assertEquals(500, DatabaseManager.getDietCalories(DAY, "u1"));

		sleep("u1", 60, 120, 0);
		assertNotNull(DatabaseManager.getUnuploadedSleepItems("u1").get(0).getCreateTime());

		dm.upsertSportItem(sport("u1", 9, 300, "12.5"));
		assertNotNull(DatabaseManager.getUnuploadedSportItems("u1").get(0).getCreateTime());

		// The fifth argument is the one read back as calorie.
		dm.upsertDataStatistic(1, 2, 3, 4, 5, DAY, "u1");
		assertEquals(5, DatabaseManager.getDataStatistic(DAY, "u1").getCalorie());
	}

	@Test
	public void sportUpsertAddsToTheHoursRow() {
		dm.upsertSportItem(sport("u1", 9, 300, "12.5"));
		// Same user, day and hour as the first item, so it adds to that row: 300 + 120 = 420
		// steps, and "12.5" + "3" parsed and summed gives 15.5.
		dm.upsertSportItem(sport("u1", 9, 120, "3"));
		dm.upsertSportItem(sport("u1", 10, 50, "1"));

		List<SportItem> items = DatabaseManager.getSportItems(DAY, "u1");
		// Hour 10 stays a separate row; index 0 is taken to be hour 9.
		assertEquals(2, items.size());
		assertEquals(420, items.get(0).getStepCount());
		assertEquals(15.5, Double.parseDouble(items.get(0).getCalorie()), 0.001);
		// 420 in hour 9 plus 50 in hour 10.
		assertEquals(470, DatabaseManager.getTotalStepCount(DAY, "u1"));
	}

	@Test
	public void unuploadedItemsArePerUser() {
		dm.upsertSportItem(sport("u1", 9, 300, "1"));
		// Written through DatabaseHelper so that the row has a null is_upload and a different
		// user. This shows the unuploaded query treats null as pending and filters on the user
		// column.
		ContentValues other = new ContentValues();
		other.put("id", "other");
		other.put("user", "u2");
		other.put("item_date", "2024-01-15");
		other.putNull("is_upload");
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.insert("step_item", null, other);
		db.close();

		List<SportItem> mine = DatabaseManager.getUnuploadedSportItems("u1");
		assertEquals(1, mine.size());
		assertEquals("u1", mine.get(0).getUserId());
		assertEquals("other", DatabaseManager.getUnuploadedSportItems("u2").get(0).getId());

		// Marking u1's rows leaves u2's row pending.
		DatabaseManager.markSportItemsUploaded(mine);
		assertEquals(0, DatabaseManager.getUnuploadedSportItems("u1").size());
		sleep("u2", 60, 120, 0);
		// The u2 sleep item must not appear in u1's pending list.
		assertEquals(0, DatabaseManager.getUnuploadedSleepItems("u1").size());
	}

	@Test
	public void settingInForceIsLatestSetUpOnOrBeforeTheDate() {
		// The fixed day falls after s2's setup and before s3's, so s2 is in force; a day before s1
		// finds none.
		sportSetting("s1", "2024-01-01", "8000");
		sportSetting("s2", "2024-01-10", "10000");
		sportSetting("s3", "2024-01-20", "12000");

		SportSetting inForce = DatabaseManager.getLatestSportSetting(DAY, "u1");
		assertEquals("s2", inForce.getId());
		assertEquals("10000", inForce.getValue());
		assertNull(DatabaseManager.getLatestSportSetting(HexUtils.parseDate("2023-12-31"), "u1"));

		inForce.setValue("9000");
		// Updates in place: the same id is found afterwards with the new value.
		DatabaseManager.updateSportSetting(inForce);
		inForce = DatabaseManager.getLatestSportSetting(DAY, "u1");
		assertEquals("s2", inForce.getId());
		assertEquals("9000", inForce.getValue());
	}

	@Test
	public void sleepMinutesCountOnlySegmentsInsideTheNightRange() {
		sleep("u1", 100, 200, 0);
		sleep("u1", 700, 800, 0);
		sleep("u1", 1300, 1400, 0);
		sleep("u1", 1400, 1430, 1);
		sleep("u2", 1300, 1400, 0);

		// With the range 720 to 1440, 1300-1400 (100) and 1400-1430 (30) count, giving 130.
		// 700-800 straddles the range start and is left out, and so is u2's segment.
		assertEquals(130, DatabaseManager.getNightSleepMinutes(DAY, "u1", 720, 1440));
		// Only the value-0 segment inside the range: 100.
		assertEquals(100, DatabaseManager.getSleepMinutesByValueInRange(DAY, "u1", 0, 720, 1440));
		// All of u1's segments that day: 100 + 100 + 100 + 30.
		assertEquals(330, DatabaseManager.getSleepMinutes(DAY, "u1"));
	}

	@Test
	public void statisticsUpsertInsertsThenUpdatesTheDay() {
		dm.upsertDataStatistic(5000, 400, 100, 1800, 200, DAY, "u1");
		// Same day and user, so it updates the row made above: sport keeps 5000 while sleep, depth
		// and diet take the new values.
		dm.upsertSleepDietStatistic(420, 120, 1900, DAY, "u1");

		List<DataStatistical> rows = DatabaseManager.getDataStatistics(DAY, DAY, "u1");
		assertEquals(1, rows.size());
		assertEquals(5000, rows.get(0).getSport());
		assertEquals(420, rows.get(0).getSleep());
		assertEquals(120, rows.get(0).getDepth());
		assertEquals(1900, rows.get(0).getDiet());
	}
}
