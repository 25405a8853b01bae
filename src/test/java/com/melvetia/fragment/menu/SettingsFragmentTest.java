/*
 * Tests the settings tab hosted in a FragmentActivity: the profile text, the avatar upload,
 * unbinding a band, alarm clocks sent to a SimulatedBand, and logging out. setUp signs in a fresh
 * account, stores its user row, token and device prefs, adds the fragment and registers this test
 * on EventBus so that onEvent records the latest DeviceEvent type; tearDown destroys the host and
 * unregisters. The alarm test moves through the screens the tab starts, building each one from the
 * intent the host recorded, and waitWithClock advances the main looper's clock while it polls.
 */
package com.melvetia.fragment.menu;

import static com.melvetia.sync.StandIn.post;
import static com.melvetia.sync.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.device.CommandQueue;
import com.melvetia.event.DeviceEvent;
import com.melvetia.fiiapp.AlarmClockActivity;
import com.melvetia.fiiapp.DeviceSyncActivity;
import com.melvetia.fiiapp.DeviceSyncActivityTest;
import com.melvetia.fiiapp.LoginOrRegisterActivity;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.fiiapp.R;
import com.melvetia.stub.band.SimulatedBand;
import com.melvetia.sync.StandIn;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The settings tab: profile header, unbinding a band, alarm clocks, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private String account;
	private ActivityController<FragmentActivity> controller;
	private FragmentActivity host;
	private SettingsFragment fragment;
	private int deviceEvent;

	@Before
	public void setUp() throws Exception {
		// System.nanoTime makes the account unique, so bound devices and logos left on the server
		// by other tests do not match.
		account = "tab+" + System.nanoTime() + "@test";
		User user = new User();
		user.setId(StandIn.signIn(context, account));
		user.setUserName("Ann");
		new DatabaseManager(context).replaceUser(user);
		PrefUtils.putString(context, "token", "t");
		PrefUtils.putString(context, "current_device_ID", "C0:FF:EE:00:00:01");
		PrefUtils.putString(context, "current_divice_type", "Aurora O2");
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = controller.get();
		fragment = SettingsFragment.newInstance(3);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// Registering after the fragment is added keeps events from setup out of deviceEvent.
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus finds this handler by its public onEvent name; only the last type seen is kept.
	 */
	public void onEvent(DeviceEvent event) {
		deviceEvent = event.getType();
	}

	@Test
	public void showsTheSignedInUser() {
		assertEquals("Ann", ((TextView) fragment.findView(R.id.settings_nicktxt)).getText().toString());
	}

	@Test
	public void croppedAvatarIsUploadedAsTheLogo() throws Exception {
		File photo = new File(context.getCacheDir(), "crop.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// An 8 by 8 JPEG written to the cache dir is the image handed to the fragment below.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result goes straight to onActivityResult, with request code 3022 and the file path
		// under PATH.
		fragment.onActivityResult(3022, Activity.RESULT_OK, new Intent().putExtra("PATH", photo.getPath()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseManager.getUser(PrefUtils.getString(context, "currentuserid")).getLogo() != null;
			}
		});
		String logo = DatabaseManager.getUser(PrefUtils.getString(context, "currentuserid")).getLogo();
		// The stored logo name starts with logo_, the account and an underscore, and the server's
		// login reply contains it, so the upload reached the server.
		assertTrue(logo.startsWith("logo_" + account + "_"));
		assertTrue(post(context, "user/login", "account", account, "password", "secret").contains(logo));
	}

	@Test
	public void unbindingClearsTheDevicePrefs() throws Exception {
		// The device is bound on the server first, so unbinding has something to remove there.
		post(context, "device/bind", "account", account, "sn", "C0:FF:EE:00:00:01");
		fragment.unbindDevice(account, "C0:FF:EE:00:00:01");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PrefUtils.getString(context, "current_device_ID") == null;
			}
		});
		assertNull(PrefUtils.getString(context, "current_divice_type"));
		// The last DeviceEvent seen after unbinding has type 3.
		assertEquals(3, deviceEvent);
		assertFalse(post(context, "device/list", "account", account).contains("C0:FF:EE"));
	}

	/** Idles the main looper with its clock running until done (the sync screen's delays). */
	private static void waitWithClock(final Callable<Boolean> done) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll lets 100 ms pass on the main looper, so the screens' delayed steps can
				// run before done is checked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return done.call();
			}
		});
	}

	/** "Add" on the alarm screen, then the time dialog: hour:30 on these day buttons. */
	private static void setAlarm(Activity screen, int hour, int... days) {
		screen.findViewById(R.id.titleRightdiet).performClick();
		// The click opens the time dialog, which is the latest dialog ShadowDialog recorded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TimePicker) dialog.findViewById(R.id.time_dialog_start)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(R.id.time_dialog_start)).setCurrentMinute(30);
		// Each id is a day button in the dialog; passing none leaves the alarm with an empty
		// repeat string, as the 08:30 case shows.
		for (int day : days) {
			dialog.findViewById(day).performClick();
		}
		dialog.findViewById(R.id.time_dialog_ok).performClick();
	}

	@Test
	public void alarmClocksAreStoredAndWrittenToTheConnectedBand() throws Exception {
		// Driver state from other tests is reset and the command queue's threads are started so
		// commands reach the band; the queue is shut down at the end.
		DeviceSyncActivityTest.resetDrivers();
		CommandQueue.getInstance().startThreads();
		final SimulatedBand band = new SimulatedBand("Aurora O2", "C0:FF:EE:0A:1A:01");
		String userId = PrefUtils.getString(context, "currentuserid");

		// Settings → "Sync band", tap the band: bound and connected
		fragment.findView(R.id.settings_asydatalay).performClick();
		ActivityController<DeviceSyncActivity> sync = Robolectric.buildActivity(DeviceSyncActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		final ListView bands = (ListView) sync.get().findViewById(R.id.list_devices);
		waitWithClock(new Callable<Boolean>() {
			public Boolean call() {
				// The band advertises on every poll until the scan list shows exactly one device.
				band.advertise();
				return bands.getAdapter() != null && bands.getAdapter().getCount() == 1;
			}
		});
		shadowOf(bands).performItemClick(0);
		waitWithClock(new Callable<Boolean>() {
			public Boolean call() {
				// Connected once ObandApplication holds a device and the band has received command
				// 0x0501.
				return ObandApplication.connectedDevice != null && band.getCommands().contains(0x0501);
			}
		});
		// The sync screen is destroyed, yet the connection kept in ObandApplication is what later
		// carries the alarms to the band.
		sync.pause().stop().destroy();

		// "Alarm clock": 06:30 on Monday and Friday, 08:30 once, switched off
		fragment.findView(R.id.settings_alarmclocklay).performClick();
		// The alarm screen is not started at once, so the test waits for the started intent.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(host).peekNextStartedActivity() != null;
			}
		});
		ActivityController<AlarmClockActivity> alarms = Robolectric.buildActivity(AlarmClockActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		setAlarm(alarms.get(), 6, R.id.btn_monday, R.id.btn_friday);
		setAlarm(alarms.get(), 8);
		ListView rows = (ListView) alarms.get().findViewById(R.id.alarmclock_listview);
		shadowOf(rows).populateItems();
		// populateItems creates the row views, and the toggle on the second row is clicked.
		rows.getChildAt(1).findViewById(R.id.alarmclock_item_open).performClick();

		List<AlarmClockItem> stored = DatabaseManager.getAlarmClocks(userId);
		assertEquals(2, stored.size());
		// After that click the first alarm is stored with 0 and the second with 1; Monday and
		// Friday become the repeat string 1,5, and the alarm with no days an empty one.
		assertEquals(Arrays.asList(6, 30, 0, "1,5"), Arrays.<Object> asList(stored.get(0).getHour(),
				stored.get(0).getMin(), stored.get(0).getIsOpen(), stored.get(0).getRepeat()));
		assertEquals(Arrays.asList(8, 30, 1, ""), Arrays.<Object> asList(stored.get(1).getHour(),
				stored.get(1).getMin(), stored.get(1).getIsOpen(), stored.get(1).getRepeat()));
		// the chain's write, then one for each change; the O2 frame holds hour, minute, slot, days
		waitWithClock(new Callable<Boolean>() {
			public Boolean call() {
				return Collections.frequency(band.getCommands(), 0x0202) == 4;
			}
		});
		assertEquals(2, band.getAlarms().size());
		// The days field 0x11 has bits 0 and 4 set where the stored repeat is 1,5, the once-only
		// alarm has 0, and the slots 0 and 1 follow the list order.
		assertArrayEquals(new int[] { 6, 30, 0, 0x11 }, band.getAlarms().get(0));
		assertArrayEquals(new int[] { 8, 30, 1, 0 }, band.getAlarms().get(1));
		// The flag is true while the alarm screen is alive and cleared once it is destroyed.
		assertTrue(PrefUtils.getBoolean(context, "isSettingAlarmClock"));
		alarms.pause().stop().destroy();
		assertFalse(PrefUtils.getBoolean(context, "isSettingAlarmClock"));
		CommandQueue.getInstance().shutdown();
	}

	@Test
	public void logoutClearsTheSessionAndOpensTheLogin() {
		fragment.findView(R.id.settings_logoffbtn).performClick();
		// Logging off removes the user id, token and device id prefs at once, without any wait.
		assertNull(PrefUtils.getString(context, "currentuserid"));
		assertNull(PrefUtils.getString(context, "token"));
		assertNull(PrefUtils.getString(context, "current_device_ID"));
		assertEquals(LoginOrRegisterActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// The host is finishing after it starts the login screen.
		assertTrue(host.isFinishing());
	}
}
