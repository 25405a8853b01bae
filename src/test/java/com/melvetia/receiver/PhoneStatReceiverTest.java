/*
 * Drives the app's phone-state and notification handling against a SimulatedBand that records
 * every command the app writes to it. Each test first connects the band through the app's own
 * driver. It waits until the band has seen the login command, and only then sets
 * ObandApplication.connectedDevice. Ringing is faked with the TelephonyManager shadow plus a
 * phone-state broadcast. Notifications are handed straight to the listener service. Every wait
 * polls in bounded rounds that idle the main looper and sleep briefly, because the command queue
 * runs on its own threads.
 */
package com.melvetia.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.melvetia.datasync.DataSyncManager;
import com.melvetia.datasync.SleepSyncManager;
import com.melvetia.device.CommandQueue;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.services.ObandNotificationListenerService;
import com.melvetia.stub.band.SimulatedBand;
import com.melvetia.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A ringing phone alerts the connected band, unless call alerts are off (pref incomingset); QQ and
 * WeChat notifications reach a T3 as title and text.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStatReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Clears each static singleton by reflection so every test builds fresh device, queue and
		// sync objects; otherwise a link or thread from an earlier test would carry over.
		for (Class<?> c : new Class<?>[] { GattDevice.class, ObandGattDevice.class, CommandQueue.class,
				SleepSyncManager.class, DataSyncManager.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PrefUtils.putString(context, "currentuserid", "0123456789abcdef0123456789abcdef");
		// Started after the reset so the threads belong to the fresh queue; tearDown shuts that
		// same instance down.
		CommandQueue.getInstance().startThreads();
	}

	@After
	public void tearDown() {
		CommandQueue.getInstance().shutdown();
		// Clears the static device so a ring in a later test cannot reach a band left over from
		// this one.
		ObandApplication.connectedDevice = null;
	}

	/** Connects the band as the sync screen does and waits until it has taken the login. */
	private SimulatedBand connect(String model, String mac) throws Exception {
		SimulatedBand band = new SimulatedBand(model, mac);
		ObandDevice device = new ObandDevice();
		device.setDeviceVersion(mac);
		device.setDeviceId(model);
		device.setDeviceType(model);
		// A T3 goes through ObandGattDevice with DataSyncManager's handler; every other model goes
		// through GattDevice with SleepSyncManager's handler.
		if (model.equals("T3")) {
			ObandGattDevice.getInstance(context).setBoundDevice(device);
			ObandGattDevice.getInstance(context).connect(context, DataSyncManager.getInstance().getHandler(), null);
		} else {
			GattDevice.getInstance(context).setCurrentDevice(device);
			GattDevice.getInstance(context).connectWithHandler(context, SleepSyncManager.getInstance().getHandler(), null);
		}
		// The result is ignored here: if the command never comes, connect still returns after the
		// rounds run out, and the test's own asserts fail later.
		waitForCommand(band, 0x0303);
		ObandApplication.connectedDevice = device;
		return band;
	}

	/**
	 * Polls up to 100 rounds, each moving the main looper on 100 ms and sleeping 10 ms of real
	 * time. A false return means the command did not arrive within those rounds.
	 */
	private static boolean waitForCommand(SimulatedBand band, int command) throws Exception {
		for (int i = 0; i < 100 && !band.getCommands().contains(command); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		return band.getCommands().contains(command);
	}

	private void ring() {
		// The shadow's call state is set before the broadcast, so the state already reads as
		// ringing when the broadcast is delivered.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
	}

	@Test
	public void ringingSendsTheCallFrameToAConnectedO2OrT3() throws Exception {
		SimulatedBand o2 = connect("Aurora O2", "C0:FF:EE:02:00:01");
		ring();
		assertTrue(waitForCommand(o2, 0x0401));

		// connect overwrites connectedDevice, so this second ring is meant for the T3 rather than
		// the O2.
		SimulatedBand t3 = connect("T3", "C0:FF:EE:02:00:02");
		ring();
		assertTrue(waitForCommand(t3, 0x0401));
	}

	@Test
	public void callAlertsOffSendNothing() throws Exception {
		SimulatedBand o2 = connect("Aurora O2", "C0:FF:EE:02:00:03");
		// Set after connecting and before the ring; assertFalse then passes only after all 100
		// polling rounds have run without the command.
		PrefUtils.putString(context, "incomingset", "1");
		ring();
		assertFalse(waitForCommand(o2, 0x0401));
	}

	/** Posts a QQ or WeChat notification and returns the band's last alert once it has arrived. */
	private static String[] notify(SimulatedBand band, String app, String title, String text) throws Exception {
		// The count is taken first so the loop waits for a command newer than those sent while
		// connecting.
		int commands = band.getCommands().size();
		Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
				.setContentTitle(title).setContentText(text).build();
		// The service is built by Robolectric and its callback is called directly, so no listener
		// binding with the system is involved.
		Robolectric.setupService(ObandNotificationListenerService.class).onNotificationPosted(new StatusBarNotification(
				app, app, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
		for (int i = 0; i < 100 && band.getCommands().size() == commands; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		Field alert = SimulatedBand.class.getDeclaredField("lastAlert");
		alert.setAccessible(true);
		// Returns null when no new command arrived, so assertArrayEquals fails against the
		// expected title and text.
		return band.getCommands().size() == commands ? null : (String[]) alert.get(band);
	}

	@Test
	public void notificationsReachAT3AsTitleAndText() throws Exception {
		SimulatedBand t3 = connect("T3", "C0:FF:EE:02:00:04");
		assertArrayEquals(new String[] { "Ann", "lunch at 12:30?" }, notify(t3, "com.tencent.mobileqq", "Ann", "lunch at 12:30?"));
		// An empty notification text must still arrive as an empty second field.
		assertArrayEquals(new String[] { "Bo", "" }, notify(t3, "com.tencent.mm", "Bo", ""));
		// a long text is cut to the 200 bytes its one-byte length can tell
		String text = new String(new char[150]).replace('\0', '\u00e9');
		// Each of the 150 characters takes 2 bytes in UTF-8, 300 bytes in all; a 200-byte cut
		// keeps 200 / 2 = 100 characters, hence substring(0, 100).
		assertArrayEquals(new String[] { "Cy", new String(text.substring(0, 100).getBytes("UTF-8")) },
				notify(t3, "com.tencent.mm", "Cy", text));
	}
}
