/*
 * Tests the home tab hosted in a plain FragmentActivity. Its rings, texts and charts come from
 * rows the helpers put into DatabaseManager, or from server data fetched when local rows are
 * missing, and it also reacts to clicks, swipes and EventBus events. setUp signs in a fresh
 * account and sets the km unit and a 10000-step target before any test opens the fragment. open
 * builds the host, adds the fragment and idles the looper so delayed loads run, and tearDown
 * destroys the host. text reads from root, which open sets, so it works only after open.
 */
package com.melvetia.fragment.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melvetia.bean.DataStatistical;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.event.DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.fiiapp.LoginActivity;
import com.melvetia.fiiapp.MainActivity;
import com.melvetia.fiiapp.MainActivityCallback;
import com.melvetia.fiiapp.MainActivityDemoActivity;
import com.melvetia.fiiapp.R;
import com.melvetia.fiiapp.SleepDetailActivity;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.widget.WeekBarChartView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The home tab in a plain FragmentActivity, over the local DB and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DatabaseManager db = new DatabaseManager(context);
	/**
	 * Today as yyyy-MM-dd, the form compared against the date text and the calendar cell tags.
	 */
	private final String today = HexUtils.formatDate(new Date(), "yyyy-MM-dd");
	private String account;
	private String userId;
	private View root;
	/**
	 * Set by open; tearDown uses it to destroy the host.
	 */
	private ActivityController<FragmentActivity> controller;

	@Before
	public void setUp() throws Exception {
		account = "home" + System.nanoTime() + "@test";
		userId = StandIn.signIn(context, account);
		PrefUtils.putString(context, "unit", "km");
		SportSetting target = new SportSetting();
		target.setUserId(userId);
		target.setValue("10000");
		// Dated 2000-01-01, earlier than any day the tests look at; 10000 is the divisor behind
		// each sport percentage below, for example 8000 gives 80.0%.
		target.setSetupTime(HexUtils.parseDate("2000-01-01"));
		DatabaseManager.addSportSetting(target);
	}

	private MainFragment open() {
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = controller.get();
		MainFragment fragment = MainFragment.newInstance(1);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Two seconds of looper time let the fragment's posted and delayed work finish before its
		// view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		root = fragment.getView();
		return fragment;
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Pausing, stopping and destroying the host ends the fragment's lifecycle after each
			// test.
			controller.pause().stop().destroy();
		}
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void statistic(String day, int sport) {
		DataStatistical row = new DataStatistical();
		row.setUserId(userId);
		row.setItemDate(HexUtils.parseDate(day));
		row.setSport(sport);
		// Diet is set to an eighth of the steps; only the sport value is asserted anywhere.
		row.setDiet(sport / 8);
		DatabaseManager.addDataStatistical(row);
	}

	private void sleep(String day, int start, int end, int value) {
		SleepItem item = new SleepItem();
		item.setUserId(userId);
		item.setItemDate(HexUtils.parseDate(day));
		item.setStartMinutes(start);
		item.setEndMinutes(end);
		item.setSleepValue(value);
		db.insertSleepItem(item);
	}

	@Test
	public void dayViewShowsTheRingsOfTodayFromTheDatabase() throws Exception {
		User user = new User();
		user.setId(userId);
		user.setUserName("Ann");
		user.setSex("0");
		user.setStepDistance("70");
		db.replaceUser(user);
		statistic(today, 8000);
		// Minutes of the day: 1320 to 1440 is 22:00 to midnight yesterday, and 0 to 360 is
		// midnight to 06:00 today, with value 1.
		sleep(StandIn.day(1), 1320, 1440, 0);
		sleep(today, 0, 360, 1);
		MainFragment fragment = open();
		assertEquals("Ann", text(R.id.main_nicktxt));
		assertEquals("80.0%", text(R.id.main_sportpercenttxt));
		assertTrue(text(R.id.main_sportremarktxt).contains("10000"));
		// 8000 steps times a step distance of 70 is 560000, shown as 5.600 with the km unit.
		assertEquals("5.600", text(R.id.main_distancetxt));
		assertEquals("25.0%", text(R.id.main_sleeppercenttxt));
		// Both rings run to 360: 80% of 360 is 288, and the sleep ring's 25.0% is 90.
		assertEquals(288, fragment.sportProgressBar.getProgress());
		assertEquals(90, fragment.sleepProgressBar.getProgress());
		// the sleep week chart's seven nights end with last night, named by today as the ring names it
		Field labels = WeekBarChartView.class.getDeclaredField("xScaleList");
		// xScaleList is private, so reflection reads the chart's x labels.
		labels.setAccessible(true);
		List<?> nights = (List<?>) labels.get(fragment.sleepWeekBarChart);
		assertEquals(7, nights.size());
		// substring(8) keeps the day of the month from yyyy-MM-dd, for example 07 from a date
		// ending in -07.
		assertEquals(today.substring(8), nights.get(6));
		root.findViewById(R.id.main_sleepbar).performClick();
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SleepDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The sleep bar opens the detail screen for the day shown, passed as a Date extra.
		assertEquals(today, HexUtils.formatDate((Date) detail.getSerializableExtra("currentdate"), "yyyy-MM-dd"));
	}

	@Test
	public void emptyDatabaseLoadsTheStatisticsFromTheServer() throws Exception {
		// The server gets 5000 steps for today while the local database has none, so opening the
		// tab has to fetch them.
		StandIn.post(context, "sport/upload", "account", account, "data", "[{\"itemDate\":\"" + today
				+ "\",\"hour\":9,\"stepCount\":5000,\"calorie\":\"20\"}]");
		open();
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Loading is asynchronous, so the test waits until the row lands in the local
				// database.
				return DatabaseManager.getDataStatistic(new Date(), userId) != null;
			}
		});
		assertEquals(5000, DatabaseManager.getDataStatistic(new Date(), userId).getSport());
		// 5000 of 10000 is 50.0%.
		assertEquals("50.0%", text(R.id.main_sportpercenttxt));

		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		// Day 15 exists in every month, so last month's date is valid whatever today is.
		month.set(Calendar.DAY_OF_MONTH, 15);
		final Date lastMonth = month.getTime();
		StandIn.post(context, "sport/upload", "account", account, "data", "[{\"itemDate\":\""
				+ HexUtils.formatDate(lastMonth, "yyyy-MM-dd") + "\",\"hour\":9,\"stepCount\":700}]");
		String shown = text(R.id.currentmonthtxt);
		root.findViewById(R.id.prevmonthimg).performClick();
		// The month label changes at once on the click; the data for that month arrives later.
		assertFalse(shown.equals(text(R.id.currentmonthtxt)));
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseManager.getDataStatistic(lastMonth, userId) != null;
			}
		});
	}

	@Test
	public void healthCheckShowsTheShareOfFriendsBeatenOrSendsAnUnknownAccountToLogin() throws Exception {
		statistic(today, 5000);
		// Two friends walk 0 and 9000 steps today; with the user's 5000, one of the two is beaten,
		// hence 50.0%.
		for (int i = 0; i < 2; i++) {
			String pal = "pal" + i + account;
			StandIn.post(context, "user/register", "username", pal, "password", "p");
			StandIn.post(context, "friend/add", "account", pal, "friendAccount", account);
			StandIn.post(context, "friend/accept", "account", account, "friendAccount", pal);
			StandIn.post(context, "sport/upload", "account", pal, "data", "[{\"itemDate\":\"" + today
					+ "\",\"hour\":9,\"stepCount\":" + (i * 9000) + "}]");
		}
		// The user's own 5000 steps are also sent to the server, matching the local row.
		StandIn.post(context, "sport/upload", "account", account, "data", "[{\"itemDate\":\"" + today
				+ "\",\"hour\":9,\"stepCount\":5000}]");
		open();
		root.findViewById(R.id.main_healthcheckbtn).performClick();
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.main_beatpercenttxt).equals("50.0%");
			}
		});
		// An account the server does not know: the second health check sends the user to
		// LoginActivity and leaves the earlier 50.0% on screen.
		PrefUtils.putString(context, "currentaccount", "nobody" + account);
		root.findViewById(R.id.main_healthcheckbtn).performClick();
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(controller.get()).peekNextStartedActivity();
				return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertEquals("50.0%", text(R.id.main_beatpercenttxt));
	}

	@Test
	public void swipingUpShowsTheFriendBeatPage() {
		statistic(today, 8000);
		open();
		// MainActivity keeps its touch callbacks in a static list; the last one is taken to be the
		// one this fragment has just added.
		MainActivityCallback callback = MainActivity.touchListeners.get(MainActivity.touchListeners.size() - 1);
		long t = SystemClock.uptimeMillis();
		// Down at y 900, through 600, up at 300: a 600-pixel upward swipe within 40 ms.
		callback.onDispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
		callback.onDispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
		callback.onDispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(1, ((ViewSwitcher) root.findViewById(R.id.maindatacontentswitcher)).getDisplayedChild());
		assertEquals("0.0%", text(R.id.main_beatpercenttxt)); // no friends stored: nobody beaten
	}

	@Test
	public void busEventsUpdateTheBandStateTheRingsAndShowTheGuide() {
		statistic(today, 8000);
		MainFragment fragment = open();
		DeviceEvent connected = new DeviceEvent();
		// The events go straight to the default EventBus; after type 27 and a type 13 event with
		// value 60 the battery view is visible, and type 26 hides it again.
		connected.setType(27);
		EventBus.getDefault().post(connected);
		SyncEvent battery = new SyncEvent();
		battery.setType(13);
		battery.setValue(60);
		EventBus.getDefault().post(battery);
		assertEquals(View.VISIBLE, fragment.batteryView.getVisibility());
		DeviceEvent lost = new DeviceEvent();
		lost.setType(26);
		EventBus.getDefault().post(lost);
		assertEquals(View.GONE, fragment.batteryView.getVisibility());

		// Replacing today's row with 2000 steps shows up only after the type 3 event makes the
		// fragment read again: 2000 of 10000 is 20.0%.
		DatabaseManager.deleteDataStatistics(userId);
		statistic(today, 2000);
		SyncEvent synced = new SyncEvent();
		synced.setType(3);
		EventBus.getDefault().post(synced);
		assertEquals("20.0%", text(R.id.main_sportpercenttxt));
		SyncEvent started = new SyncEvent();
		started.setType(15);
		EventBus.getDefault().post(started);
		// The type 15 event's effect is delayed, so a second of looper time passes before the demo
		// screen has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivityDemoActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickingACalendarDayWithDataSelectsIt() {
		Calendar first = Calendar.getInstance();
		// The first of the month, or the second when today is the first, so the picked day always
		// differs from today while staying in the month shown.
		first.set(Calendar.DAY_OF_MONTH, today.endsWith("-01") ? 2 : 1);
		String day = HexUtils.formatDate(first.getTime(), "yyyy-MM-dd");
		statistic(today, 8000);
		statistic(day, 3000);
		open();
		GridView grid = (GridView) root.findViewById(R.id.calendargridview);
		ListAdapter adapter = grid.getAdapter();
		View picked = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, (ViewGroup) grid);
			// Cells are tagged with their yyyy-MM-dd date; every cell other than today's and the
			// picked day is clicked and must leave the date text on today.
			if (day.equals(cell.getTag())) {
				picked = cell;
			} else if (!today.equals(cell.getTag())) {
				cell.performClick(); // a day without data changes nothing
				assertEquals(today, text(R.id.main_tv_date));
			}
		}
		assertNotNull(picked);
		picked.performClick();
		assertEquals(day, text(R.id.main_tv_date));
		// 3000 of 10000 gives 30.0%.
		assertEquals("30.0%", text(R.id.main_sportpercenttxt));
	}

	@Test
	public void arrowsFlipThePanelsToTheirCharts() {
		statistic(today, 8000);
		open();
		root.findViewById(R.id.mainsporttoparraw).performClick();
		// After both clicks and two seconds of animation time, the sport panel shows its second
		// view and the line chart.
		root.findViewById(R.id.calendar_toprightimg).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, root.findViewById(R.id.maindatasportfirstviewlay).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.maindatasportsecondviewlay).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.mainlinechartviewlay).getVisibility());
		// The sport line chart layout holds 3 children once it is shown.
		assertEquals(3, ((ViewGroup) root.findViewById(R.id.main_sportlinechartlay)).getChildCount());
		// A second click on the same arrow brings back the first view.
		root.findViewById(R.id.mainsporttoparraw).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, root.findViewById(R.id.maindatasportfirstviewlay).getVisibility());
	}
}
