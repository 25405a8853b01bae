/*
 * Runs the DeviceSyncActivity flow from end to end against SimulatedBand instances and the server
 * calls made through StandIn. setUp resets the driver singletons, signs in a fresh account with a
 * stored profile and starts the CommandQueue threads. tearDown destroys the opened screens, shuts
 * the queue down and restores the default time zone. Helpers build bands with fixed sport and
 * sleep records, open the screen, wait for the scan and tap a band. waitFor moves the main
 * looper's clock forward while real time passes, so background threads can make progress. The
 * tests then check what the band received, what was stored locally, what reached the server and
 * the percentages shown on the home screen.
 */
package com.melvetia.fiiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.DataStatistical;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.datasync.DataSyncManager;
import com.melvetia.datasync.SleepSyncManager;
import com.melvetia.device.BleObandDevice;
import com.melvetia.device.CommandQueue;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandBleDevice2;
import com.melvetia.device.ObandDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.device.FiibandGattDevice;
import com.melvetia.event.SyncEvent;
import com.melvetia.stub.band.ObandProtocol;
import com.melvetia.stub.band.SimulatedBand;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The sync screen with the band stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncActivityTest {
	/**
	 * Counts the bands made so far, so every band gets its own address.
	 */
	private static int macs;

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every controller opened here is destroyed in tearDown unless the test already removed it.
	 */
	private final List<ActivityController<DeviceSyncActivity>> opened = new ArrayList<ActivityController<DeviceSyncActivity>>();
	/**
	 * Filled by onEvent while the test is registered on the EventBus.
	 */
	private final List<Integer> batteryLevels = new ArrayList<Integer>();
	private String userId;
	/**
	 * Year, month counted from 1, and day of month, as compared with the band's clock.
	 */
	private final int[] today = new int[3];
	/**
	 * The default zone at construction, put back in tearDown because the Fiiband test changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** Drivers, queue and sync managers afresh, no band connected, Bluetooth on. */
	public static void resetDrivers() throws Exception {
		// Clears the static field "instance" on each class by reflection, so the next getInstance
		// builds a new object. Each listed class must declare that field, or getDeclaredField
		// throws NoSuchFieldException.
		for (Class<?> c : new Class<?>[] { GattDevice.class, ObandGattDevice.class, FiibandGattDevice.class,
				ObandBleDevice2.class, BleObandDevice.class, CommandQueue.class, SleepSyncManager.class,
				DataSyncManager.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		ObandApplication.connectedDevice = null;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Before
	public void setUp() throws Exception {
		resetDrivers();
		// The nanoTime suffix makes the account unique, so no data left on the server by another
		// test is found under it.
		userId = StandIn.signIn(context, "band" + System.nanoTime() + "@test");
		User user = new User();
		user.setId(userId);
		// Sex 1, height 172 and weight 61 are the values firstSync expects in the band's profile.
		user.setSex("1");
		user.setHeight("172");
		user.setWeight("61");
		new DatabaseManager(context).replaceUser(user);
		// Started here and shut down in tearDown, so each test has working queue threads.
		CommandQueue.getInstance().startThreads();
		setToday();
	}

	private void setToday() {
		Calendar now = Calendar.getInstance();
		today[0] = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added. This must run again after the default zone
		// changes.
		today[1] = now.get(Calendar.MONTH) + 1;
		today[2] = now.get(Calendar.DAY_OF_MONTH);
	}

	@After
	public void tearDown() {
		for (ActivityController<DeviceSyncActivity> controller : opened) {
			// Runs the remaining lifecycle steps in order, so each activity's pause, stop and
			// destroy handlers run before the next test.
			controller.pause().stop().destroy();
		}
		CommandQueue.getInstance().shutdown();
		// Tests that never called register still reach this line.
		EventBus.getDefault().unregister(this);
		TimeZone.setDefault(zone);
	}

	/**
	 * Called by the EventBus for each SyncEvent while this test is registered. Only type 13 is
	 * kept, and its value is the battery level.
	 */
	public void onEvent(SyncEvent event) {
		if (event.getType() == 13) {
			batteryLevels.add(event.getValue());
		}
	}

	private DeviceSyncActivity open(boolean reconnect) {
		// The "isReConnect" extra selects reconnect mode. setup() drives the activity through
		// create, start and resume.
		ActivityController<DeviceSyncActivity> controller = Robolectric.buildActivity(DeviceSyncActivity.class,
				new Intent(context, DeviceSyncActivity.class).putExtra("isReConnect", reconnect));
		opened.add(controller);
		return controller.setup().get();
	}

	SimulatedBand band(String name) {
		// Java evaluates the arguments from left to right, so macs / 256 uses the count before
		// macs++ raises it. With macs at 257 the address is C0:FF:EE:00:01:01.
		SimulatedBand band = new SimulatedBand(name, String.format("C0:FF:EE:00:%02X:%02X", macs / 256, macs++ % 256));
		band.setTodaySteps(4321, 0);
		// The two records hold 1200 and 800 steps, the 2000 that firstSync asserts. The Fiiband
		// test expects hours 10 and 12 from them.
		band.addSportRecord(today[0], today[1], today[2], 40, 1200, 55000, 900);
		band.addSportRecord(today[0], today[1], today[2], 48, 800, 30000, 600);
		if (!name.equals("Oband")) { // an Oband records steps alone
			// a night across midnight: light from 23:00, deep from 00:30, awake at 06:30
			Calendar evening = Calendar.getInstance();
			evening.add(Calendar.DAY_OF_MONTH, -1);
			band.addSleepRecord(evening.get(Calendar.YEAR), evening.get(Calendar.MONTH) + 1,
					evening.get(Calendar.DAY_OF_MONTH), 1380, 2);
			band.addSleepRecord(today[0], today[1], today[2], 30, 1);
			if (name.equals("Fiiband")) { // light from 01:25 to 01:45, in one block with deep on both sides
				band.addSleepRecord(today[0], today[1], today[2], 85, 2);
				band.addSleepRecord(today[0], today[1], today[2], 105, 1);
			}
			// Light from 23:00 to 06:30 makes 450 minutes of sleep, and deep from 00:30 to 06:30
			// makes 360. On a Fiiband, the light block from 01:25 to 01:45 takes 20 minutes out of
			// deep, which gives 340.
			band.addSleepRecord(today[0], today[1], today[2], 390, 3);
		}
		return band;
	}

	/** Idles the main looper, 100 ms of its clock at a time, until done (bounded). */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Checked once before idling, so a condition that already holds costs no looper time.
		boolean ok = done.call();
		// At most 600 rounds of 100 ms, which is one minute of main-looper time. The 10 ms real
		// sleep lets the queue and other background threads run between rounds.
		for (int i = 0; i < 600 && !ok; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			ok = done.call();
		}
		assertTrue(ok);
	}

	/** Opens the screen and waits until the scan lists the bands. */
	private DeviceSyncActivity openAndList(final SimulatedBand... bands) throws Exception {
		DeviceSyncActivity activity = open(false);
		final ListView list = (ListView) activity.findViewById(R.id.list_devices);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (SimulatedBand band : bands) {
					// The bands advertise on every poll, since the scan may start only after the
					// screen has opened.
					band.advertise();
				}
				return list.getAdapter().getCount() == bands.length;
			}
		});
		return activity;
	}

	private DeviceSyncActivity openAndTap(SimulatedBand band) throws Exception {
		DeviceSyncActivity activity = openAndList(band);
		// Taps the first row. This is the only band listed, because openAndList waited for the
		// count to match.
		shadowOf((ListView) activity.findViewById(R.id.list_devices)).performItemClick(0);
		return activity;
	}

	/** The first sync of a band: bind on the server and the band, the chain, storage, upload. */
	void firstSync(final SimulatedBand band) throws Exception {
		DeviceSyncActivity activity = bindAndSync(band);
		final String account = PrefUtils.getString(context, "currentaccount");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// the day's total (user/sport), in the statistics
				return StandIn.post(context, "statistics/list", "account", account, "startDate", StandIn.day(0),
						"endDate", StandIn.day(0)).contains("\"sport\":4321");
			}
		});
		// The band holds the user id without its dashes.
		assertEquals(userId.replace("-", ""), band.getBoundUserId());
		assertArrayEquals(today, Arrays.copyOf(band.getClock(), 3));
		assertArrayEquals(new int[] { 1, 30, 172, 61 }, Arrays.copyOf(band.getProfile(), 4));
		assertEquals(10000, band.getStepTarget());
		assertArrayEquals(new int[] { 22, 0, 8, 0 }, band.getSleepWindow());
		assertEquals(1, band.getAlarms().size());
		List<SportItem> sport = DatabaseManager.getSportItems(new Date(), userId);
		// 1200 + 800 = 2000 steps from the two sport records of the band.
		assertEquals(2000, sport.get(0).getStepCount() + sport.get(1).getStepCount());
		DataStatistical day = DatabaseManager.getDataStatistic(new Date(), userId);
		assertEquals(4321, day.getSport());
		// 450 minutes run from 23:00 to 06:30, and 360 from the deep start at 00:30.
		assertEquals(450, day.getSleep());
		assertEquals(360, day.getDepth());
		// No stored row may cross midnight: the night that starts at 23:00 must be split into rows
		// that each end after they start.
		for (SleepItem item : DatabaseManager.getSleepItemsInDateRange(HexUtils.parseDate(StandIn.day(1)), new Date(), userId)) {
			assertTrue(item.getStartMinutes() < item.getEndMinutes());
		}
		// After a complete sync the screen shows 100%.
		assertEquals("Syncing 100%", activity.tipMessageView.getText().toString());
		opened.get(opened.size() - 1).pause().stop().destroy();
		// Removed from opened so tearDown does not destroy this screen a second time.
		opened.remove(opened.size() - 1);
	}

	/** Taps the band in the list: bound on the server, synced, its records stored and uploaded. */
	private DeviceSyncActivity bindAndSync(final SimulatedBand band) throws Exception {
		DeviceSyncActivity activity = openAndTap(band);
		// Only the T3 path shows a dialog here, and its OK button must be tapped before the sync
		// goes on.
		if (band.name.equals("T3")) {
			// no notification access: the guidance dialog, then "OK" goes on
			ShadowDialog.getLatestDialog().findViewById(R.id.setting_dialog_ok).performClick();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The band must hold no records, nothing may wait for upload, and today must have
				// sport rows. Unless rows exist, empty upload lists would also be true before
				// anything arrived.
				return band.recordsHeld() == 0 && DatabaseManager.getUnuploadedSportItems(userId).isEmpty()
						&& DatabaseManager.getUnuploadedSleepItems(userId).isEmpty()
						&& !DatabaseManager.getSportItems(new Date(), userId).isEmpty();
			}
		});
		String account = PrefUtils.getString(context, "currentaccount");
		assertTrue(StandIn.post(context, "device/list", "account", account).contains(band.address));
		assertTrue(StandIn.post(context, "sport/list", "account", account, "beginDate", StandIn.day(0),
				"endDate", StandIn.day(0)).contains("1200"));
		assertEquals(band.address, PrefUtils.getString(context, "current_device_ID"));
		// The preference keys are matched exactly as the app spells them.
		assertEquals(band.name, PrefUtils.getString(context, "current_divice_type"));
		// The connected device reports the band's address as its version.
		assertEquals(band.address, ObandApplication.connectedDevice.getDeviceVersion());
		return activity;
	}

	@Test
	public void scanListsBandsInRangeByNameAndClosesWithBluetoothOff() throws Exception {
		SimulatedBand o2 = band("Aurora O2");
		SimulatedBand t3 = band("T3");
		ListView list = (ListView) openAndList(o2, t3).findViewById(R.id.list_devices);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row of the adapter is an ObandDevice, and getDeviceId gives the advertised
			// name.
			names.add(((ObandDevice) list.getAdapter().getItem(i)).getDeviceId());
		}
		assertTrue(names.contains("Aurora O2") && names.contains("T3"));

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// With Bluetooth off, the screen finishes as soon as it opens and shows the prompt to turn
		// it on.
		DeviceSyncActivity off = open(false);
		assertTrue(off.isFinishing());
		assertEquals(context.getString(R.string.startbluetoothtxt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void o2FirstSyncBindsRunsTheChainStoresAndUploads() throws Exception {
		firstSync(band("Aurora O2"));
	}

	@Test
	public void t3FirstSyncBindsRunsTheChainStoresAndUploads() throws Exception {
		SimulatedBand band = band("T3");
		firstSync(band);
		// The T3 profile has a sixth field, which must hold 50.
		assertEquals(50, band.getProfile()[5]);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void nightAcrossMidnightReadsOnTheHomeRingAndComesBackAfterANewLogin() throws Exception {
		firstSync(band("Aurora O2"));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// Sleep ring after the first sync, before logging out.
		assertEquals("80.0%", text(home.get(), R.id.main_sleeppercenttxt));
		String account = PrefUtils.getString(context, "currentaccount");
		((RadioButton) home.get().findViewById(R.id.tb_setting_button)).setChecked(true);
		home.get().findViewById(R.id.settings_logoffbtn).performClick();
		home.destroy();
		// Logging off clears today's local sleep minutes for this user.
		assertEquals(0, DatabaseManager.getSleepMinutes(new Date(), userId));
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.et_account)).setText(account);
		((EditText) login.get().findViewById(R.id.et_password)).setText("secret");
		login.get().findViewById(R.id.btn_login).performClick();
		// "firstopen" is set by the login and cleared again once the home screen has restored the
		// data, so both waits are needed before the restored rows are checked.
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PrefUtils.getString(context, "firstopen") != null;
			}
		});
		login.destroy();
		home = Robolectric.buildActivity(MainActivity.class).setup();
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PrefUtils.getString(context, "firstopen") == null;
			}
		});
		// 390 minutes, from 00:00 to 06:30, is the part of the night after midnight. It comes back
		// from the server as today's share.
		assertEquals(390, DatabaseManager.getSleepMinutes(new Date(), userId));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("80.0%", text(home.get(), R.id.main_sleeppercenttxt));
		// 4321 of the default target of 10000 steps gives 43.2%.
		assertEquals("43.2%", text(home.get(), R.id.main_sportpercenttxt));
		home.destroy();
	}

	@Test
	public void bandBoundToAnotherAccountIsRefused() throws Exception {
		SimulatedBand band = band("Aurora O2");
		String other = "other" + System.nanoTime() + "@test";
		StandIn.post(context, "user/register", "username", other, "password", "secret");
		// Binds this band's address to the other account on the server before the tap.
		StandIn.post(context, "device/bind", "account", other, "sn", band.address);
		final DeviceSyncActivity activity = openAndTap(band);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(context.getString(R.string.binded), ShadowToast.getTextOfLatestToast());
		// The refused band must never receive command 0x0303.
		assertFalse(band.getCommands().contains(0x0303));
	}

	@Test
	public void connectedBandResyncsWithoutScanAndReconnectModeOnlyLogsIn() throws Exception {
		final SimulatedBand band = band("Aurora O2");
		firstSync(band);
		// A third sport record, held on the band until the next sync.
		band.addSportRecord(today[0], today[1], today[2], 56, 700, 20000, 500);
		// Opened without a tap: a band that is still connected is synced without scanning.
		open(false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return band.recordsHeld() == 0 && DatabaseManager.getUnuploadedSportItems(userId).isEmpty();
			}
		});
		// A band that is still connected does not advertise, which shows that no new scan
		// connection was made.
		assertFalse(band.advertise());
		assertEquals(3, DatabaseManager.getSportItems(new Date(), userId).size());

		final int commands = band.getCommands().size();
		// With no connected device, reconnect mode has to find the band again.
		ObandApplication.connectedDevice = null;
		final DeviceSyncActivity reconnect = open(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return band.advertise();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reconnect.isFinishing();
			}
		});
		assertEquals(band.address, ObandApplication.connectedDevice.getDeviceVersion());
		// In reconnect mode, the only command sent is 0x0303, and it comes right after those from
		// earlier syncs.
		assertEquals(Integer.valueOf(0x0303), band.getCommands().get(commands));
		assertEquals(commands + 1, band.getCommands().size());
	}

	@Test
	public void batteryLevelReachesTheAppAsSyncEvent13() throws Exception {
		SimulatedBand band = band("Aurora O2");
		firstSync(band);
		band.setBattery(57);
		EventBus.getDefault().register(this);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One minute of looper time per poll, so a periodic battery read can fire.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
				return !batteryLevels.isEmpty();
			}
		});
		assertEquals(Integer.valueOf(57), batteryLevels.get(0));
	}

	@Test
	public void backDuringSyncResetsTheDriversAndTheBandDisconnects() throws Exception {
		final SimulatedBand band = band("Aurora O2");
		final DeviceSyncActivity activity = openAndTap(band);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A set clock shows the sync has started, so Back is pressed in the middle of it.
				return band.getClock() != null;
			}
		});
		// Both the down and the up event are sent, as a real key press would send them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(band.isConnected());
		assertTrue(activity.isFinishing());
	}

	private int stepsToday() {
		int steps = 0;
		for (SportItem item : DatabaseManager.getSportItems(new Date(), userId)) {
			steps += item.getStepCount();
		}
		return steps;
	}

	private void setTarget(String steps) {
		SportSetting target = new SportSetting();
		target.setUserId(userId);
		target.setValue(steps);
		// The setting is dated in 2000, so it already holds on today's date.
		target.setSetupTime(HexUtils.parseDate("2000-01-01"));
		DatabaseManager.addSportSetting(target);
	}

	@Test
	public void obandFirstSyncSetsClockReminderAlarmsAndStoresAndUploadsSteps() throws Exception {
		AlarmClockItem alarm = new AlarmClockItem();
		alarm.setUserId(userId);
		alarm.setHour(7);
		alarm.setMin(30);
		DatabaseManager.addAlarmClock(alarm);
		SportRemindItem remind = new SportRemindItem();
		remind.setUserId(userId);
		remind.setSpacing(60);
		remind.setStartHour(9);
		remind.setEndHour(18);
		DatabaseManager.addSportRemindItem(remind);
		setTarget("10000");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		SimulatedBand band = band("Oband");
		// The band now holds 1200 + 800 + 2400 = 4400 steps for today.
		band.addSportRecord(today[0], today[1], today[2], 52, 2400, 90000, 1800); // 160 steps a minute
		bindAndSync(band);
		// 4400 of the 10000 target gives 44.0%.
		assertEquals("44.0%", text(home.get(), R.id.main_sportpercenttxt));
		home.destroy();
		ObandProtocol oband = (ObandProtocol) band.protocol;
		// The band's mode must be 4 after the sync.
		assertEquals(4, oband.getMode());
		assertArrayEquals(today, Arrays.copyOf(band.getClock(), 3));
		// The reminder carries the stored 60-minute spacing and the hours 9:00 to 18:00.
		assertArrayEquals(new int[] { 1, 60, 9, 0, 18, 0 }, oband.getReminder());
		// The alarm arrives as 07:30 between the fixed values 1 and 0xFF.
		assertArrayEquals(new int[] { 1, 7, 30, 0xFF }, oband.getAlarms().get(0));
		assertEquals(4400, stepsToday());
	}

	@Test
	public void fiibandFirstSyncSetsProfileAndClockAndStoresAndUploadsStepsAndSleep() throws Exception {
		SleepSetting window = new SleepSetting();
		window.setUserId(userId);
		// 1350 minutes is 22:30 and 425 is 07:05, the window asserted on the band.
		window.setStartTime(1350);
		window.setEndTime(425);
		window.setSetupTime(HexUtils.parseDate("2000-01-01"));
		DatabaseManager.addSleepSetting(window);
		setTarget("8000");
		// a zone now on daylight saving time, west of Greenwich: a day starts on the same date in UTC,
		// the zone JsonUtils made its upload date format in
		TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date())
				? "America/New_York" : "America/Santiago"));
		// today must be taken again in the new zone, or the date checks could compare against the
		// old zone's date.
		setToday();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		SimulatedBand band = band("Fiiband");
		band.addSportRecord(today[0], today[1], today[2], 52, 2400, 90000, 1800); // 160 steps a minute
		bindAndSync(band);
		// 4400 of the 8000 target gives 55.0%.
		assertEquals("55.0%", text(home.get(), R.id.main_sportpercenttxt));
		assertEquals("75.6%", text(home.get(), R.id.main_sleeppercenttxt));
		home.destroy();
		assertArrayEquals(today, Arrays.copyOf(band.getClock(), 3));
		assertArrayEquals(new int[] { 1, 30, 172, 61 }, Arrays.copyOf(band.getProfile(), 4));
		assertEquals(8000, band.getStepTarget());
		assertArrayEquals(new int[] { 22, 30, 7, 5 }, band.getSleepWindow());
		assertEquals(4400, stepsToday());
		List<Integer> hours = new ArrayList<Integer>();
		for (SportItem item : DatabaseManager.getSportItems(new Date(), userId)) {
			hours.add(item.getHour());
		}
		// The sport records at hours 10, 12 and 13 must be stored under those hours in the changed
		// zone.
		assertTrue(hours.toString(), hours.containsAll(Arrays.asList(10, 12, 13)));
		DataStatistical day = DatabaseManager.getDataStatistic(new Date(), userId);
		assertEquals(450, day.getSleep());
		// 360 minutes of deep sleep less the 20 light minutes from 01:25 to 01:45.
		assertEquals(340, day.getDepth());
	}

	@Test
	public void obandFindPhonePlaysTheAlarmSound() throws Exception {
		SimulatedBand band = band("Oband");
		bindAndSync(band);
		// findPhone reports whether the band's request was sent.
		assertTrue(((ObandProtocol) band.protocol).findPhone());
		// The pool is private, so it is read by reflection from the driver singleton.
		Field pool = ObandBleDevice2.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool sound = shadowOf((SoundPool) pool.get(ObandBleDevice2.getInstance(context)));
		// Playback can only be checked once the shadow reports the sound as loaded.
		sound.notifyResourceLoaded(R.raw.alarmsound, true);
		assertTrue(sound.wasResourcePlayed(R.raw.alarmsound));
	}
}
