/*
 * Runs firmware upgrade flows against a simulated band. setUp clears a static "instance" field on
 * each device, sync and OTA class by reflection, so no singleton carries state between tests. It
 * then enables the shadow Bluetooth adapter and registers for SyncEvents. synced reuses
 * DeviceSyncActivityTest's setup and first sync to bring in the band's firmware version, and
 * upgrade goes from Settings, through its confirm dialog, to the upgrade screen. uploads pumps the
 * main looper while the band advertises until the screen finishes, then checks the band holds the
 * raw o2_v1 image at version 1.2.0.
 */
package com.melvetia.fiiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvetia.datasync.DataSyncManager;
import com.melvetia.datasync.SleepSyncManager;
import com.melvetia.device.BleDevice;
import com.melvetia.device.DfuBleDevice;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.event.SyncEvent;
import com.melvetia.fragment.menu.SettingsFragment;
import com.melvetia.ota.FirmwareUpdater;
import com.melvetia.ota.OtaManager;
import com.melvetia.stub.band.SimulatedBand;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The upgrade screens with the band stand-in, started as a user does after a sync: pre-DFU command,
 * bootloader, image upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFirmwareTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Counts SyncEvents of type 9; uploads expects exactly one by the end.
	 */
	private int syncEvent9;
	/**
	 * Value of the latest type-13 SyncEvent, which the tests compare with the battery level given
	 * to the band.
	 */
	private int batteryLevel;
	/** whether the screen told of the connected band */
	private boolean connectingShown;
	/** the sync screen's test, whose first sync brings the band's firmware version in */
	private DeviceSyncActivityTest sync;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { GattDevice.class, ObandGattDevice.class, DfuBleDevice.class,
				BleDevice.class, SleepSyncManager.class, DataSyncManager.class, OtaManager.class,
				FirmwareUpdater.class }) {
			// Every listed class must declare a field named instance, or getDeclaredField throws
			// and setUp fails.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// Setting a static field ignores the target object, so null is passed for it as well.
			instance.set(null, null);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		// Only tests that went through synced have a sync test to end.
		if (sync != null) {
			sync.tearDown();
		}
	}

	public void onEvent(SyncEvent event) {
		if (event.getType() == 9) {
			syncEvent9++;
		} else if (event.getType() == 13) {
			batteryLevel = event.getValue();
		}
	}

	/** A band of this model on its old firmware, synced through the sync screen. */
	private SimulatedBand synced(String model, int battery) throws Exception {
		// JUnit doesn't run this instance, so its setUp is called by hand here and its tearDown
		// from this test's tearDown.
		sync = new DeviceSyncActivityTest();
		sync.setUp();
		SimulatedBand band = sync.band(model);
		band.setBattery(battery);
		sync.firstSync(band);
		return band;
	}

	/** Sync, then Settings: the new-firmware dot, the upgrade row, confirm, the upgrade screen. */
	private void upgrade(Class<? extends Activity> screen, String model, String versionKey, int dot)
			throws Exception {
		SimulatedBand band = synced(model, 57);
		// The type-13 event posted during the sync carried the battery level set on the band.
		assertEquals(57, batteryLevel);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingsFragment settings = SettingsFragment.newInstance(3);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commit();
		// Runs the add right away, so the fragment's views exist before findView.
		host.getSupportFragmentManager().executePendingTransactions();
		// The new-firmware dot is VISIBLE for the O2 and INVISIBLE for the T3.
		assertEquals(dot, settings.findView(R.id.setting_tv_new).getVisibility());
		settings.findView(R.id.settings_aboutobandlay).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirm's work run, so the upgrade screen's intent has been started
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Built from the started intent, so the upgrade screen gets the extras Settings put in it.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next).setup();
		uploads(controller.get(), band);
		// After the upgrade, the stored version under this model's key is empty.
		assertTrue(TextUtils.isEmpty(PrefUtils.getString(context, versionKey)));
		// finish has toggled the adapter; the screen's end leaves it as it is
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		controller.pause().stop().destroy();
		// Destroying the screen did not turn the adapter back on.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	/** Runs the screen, the band in range, until it closes; the band must hold the image. */
	private void uploads(Activity activity, SimulatedBand band) throws Exception {
		String connecting = context.getString(R.string.connectingtoupgradeequipment);
		// At most 600 rounds of 100 ms, about 60 seconds of looper time; the band advertises again
		// each round so the screen can find it.
		for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
			band.advertise();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog shown = ShadowDialog.getLatestDialog();
			TextView message = shown == null ? null : (TextView) shown.findViewById(R.id.tip_dialog_msg);
			// Once the connecting tip has been seen in any round, the |= keeps it true.
			connectingShown |= message != null && connecting.equals(message.getText().toString());
		}
		assertTrue(activity.isFinishing());
		assertEquals(context.getString(R.string.upgradesuccessfullytxt), ShadowToast.getTextOfLatestToast());
		InputStream in = context.getResources().openRawResource(R.raw.o2_v1);
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// Reads the raw image one byte at a time until read returns -1.
		for (int b = in.read(); b >= 0; b = in.read()) {
			image.write(b);
		}
		// The image the band holds must match the o2_v1 resource byte for byte; the T3 test checks
		// the same image.
		assertArrayEquals(image.toByteArray(), band.getImage());
		assertEquals("1.2.0", band.getFirmware());
		assertEquals(1, syncEvent9);
	}

	@Test
	public void o2SyncShowsTheNewFirmwareDotAndTheUpgradeFromSettingsUploadsTheImage() throws Exception {
		upgrade(O2UpgradeFirmwareActivity.class, "Aurora O2", "hardware_version", View.VISIBLE);
		assertTrue(connectingShown);
	}

	@Test
	public void t3SyncAndTheUpgradeFromSettingsUploadsTheImage() throws Exception {
		upgrade(T3UpgradeFirmwareActivity.class, "T3", "hardware_t3_version", View.INVISIBLE);
		assertTrue(connectingShown);
	}

	@Test
	public void firmwareFixFindsABandLeftInItsBootloaderAndUploadsTheImage() throws Exception {
		// This band is built directly and never synced, and it is left waiting in its bootloader.
		SimulatedBand band = new SimulatedBand("Aurora O2", "C0:FF:EE:01:00:03");
		band.stopInBootloader();
		Activity fix = Robolectric.buildActivity(FirmwareFixActivity.class).setup().get();
		band.advertise();
		// Asserted straight after a single advertisement, so the fix screen finishes as soon as it
		// sees the band.
		assertTrue(fix.isFinishing());
		Intent next = shadowOf(fix).getNextStartedActivity();
		// The fix screen passes the band's address on under "fixDeviceId".
		assertEquals(band.address, next.getStringExtra("fixDeviceId"));
		uploads(Robolectric.buildActivity(O2UpgradeFirmwareActivity.class, next).setup().get(), band);
	}

	@Test
	public void o2UpgradeStopsForNewestFirmwareAndForLowBattery() throws Exception {
		// The stored version makes the upgrade screen report that the firmware is already the
		// latest after one second.
		PrefUtils.putString(context, "hardware_version", "1.1.9");
		Activity newest = Robolectric.buildActivity(O2UpgradeFirmwareActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(context.getString(R.string.firmwarelatesttxt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The test turns the adapter off itself; two seconds later the screen has finished and
		// left it off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(newest.isFinishing());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled()); // newest firmware: adapter left alone
		// Turned back on, so the low-battery half can sync a band.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		// A battery level of 10 is low enough for the upgrade screen to refuse.
		SimulatedBand band = synced("Aurora O2", 10);
		Activity low = Robolectric.buildActivity(O2UpgradeFirmwareActivity.class).setup().get();
		// At most 50 rounds of 100 ms, about 5 seconds of looper time.
		for (int i = 0; i < 50 && !low.isFinishing(); i++) {
			band.advertise();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(context.getString(R.string.battery_too_low), ShadowToast.getTextOfLatestToast());
		// The screen closes and the band never receives an image.
		assertTrue(low.isFinishing() && band.getImage() == null);
	}
}
