package com.melvetia.fiiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.melvetia.datasync.DataSyncManager;
import com.melvetia.datasync.SleepSyncManager;
import com.melvetia.device.BleDevice;
import com.melvetia.device.DfuBleDevice;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.event.SyncEvent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** The upgrade screens with the band stand-in: pre-DFU command, bootloader, image upload. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFirmwareTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private int syncEvent9;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { GattDevice.class, ObandGattDevice.class, DfuBleDevice.class,
				BleDevice.class, SleepSyncManager.class, DataSyncManager.class, OtaManager.class,
				FirmwareUpdater.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(SyncEvent event) {
		if (event.getType() == 9) {
			syncEvent9++;
		}
	}

	private void upgrade(Class<? extends Activity> screen, String model, String mac, String versionKey)
			throws Exception {
		SimulatedBand band = new SimulatedBand(model, mac);
		PrefUtils.putString(context, "current_device_ID", mac);
		PrefUtils.putString(context, "current_divice_type", model);
		PrefUtils.putString(context, versionKey, "1.1.8");
		uploads(Robolectric.buildActivity(screen).setup().get(), band);
		assertTrue(TextUtils.isEmpty(PrefUtils.getString(context, versionKey)));
	}

	/** Runs the screen, the band in range, until it closes; the band must hold the image. */
	private void uploads(Activity activity, SimulatedBand band) throws Exception {
		for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
			band.advertise();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(activity.isFinishing());
		assertEquals(context.getString(R.string.upgradesuccessfullytxt), ShadowToast.getTextOfLatestToast());
		InputStream in = context.getResources().openRawResource(R.raw.o2_v1);
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			image.write(b);
		}
		assertArrayEquals(image.toByteArray(), band.getImage());
		assertEquals("1.2.0", band.getFirmware());
		assertEquals(1, syncEvent9);
	}

	@Test
	public void o2UpgradeRestartsTheBandInItsBootloaderAndUploadsTheImage() throws Exception {
		upgrade(O2UpgradeFirmwareActivity.class, "Aurora O2", "C0:FF:EE:01:00:01", "hardware_version");
	}

	@Test
	public void t3UpgradeRestartsTheBandInItsBootloaderAndUploadsTheImage() throws Exception {
		upgrade(T3UpgradeFirmwareActivity.class, "T3", "C0:FF:EE:01:00:02", "hardware_t3_version");
	}

	@Test
	public void firmwareFixFindsABandLeftInItsBootloaderAndUploadsTheImage() throws Exception {
		SimulatedBand band = new SimulatedBand("Aurora O2", "C0:FF:EE:01:00:03");
		band.stopInBootloader();
		Activity fix = Robolectric.buildActivity(FirmwareFixActivity.class).setup().get();
		band.advertise();
		assertTrue(fix.isFinishing());
		Intent next = shadowOf(fix).getNextStartedActivity();
		assertEquals(band.address, next.getStringExtra("fixDeviceId"));
		uploads(Robolectric.buildActivity(O2UpgradeFirmwareActivity.class, next).setup().get(), band);
	}

	@Test
	public void o2UpgradeStopsForNewestFirmwareAndForLowBattery() throws Exception {
		PrefUtils.putString(context, "hardware_version", "1.1.9");
		Activity newest = Robolectric.buildActivity(O2UpgradeFirmwareActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(context.getString(R.string.firmwarelatesttxt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(newest.isFinishing());

		SimulatedBand band = new SimulatedBand("Aurora O2", "C0:FF:EE:01:00:04");
		band.setBattery(10);
		PrefUtils.putString(context, "current_device_ID", band.address);
		PrefUtils.putString(context, "hardware_version", "1.1.8");
		Activity low = Robolectric.buildActivity(O2UpgradeFirmwareActivity.class).setup().get();
		for (int i = 0; i < 50 && !low.isFinishing(); i++) {
			band.advertise();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(context.getString(R.string.battery_too_low), ShadowToast.getTextOfLatestToast());
		assertTrue(low.isFinishing() && band.getImage() == null);
	}
}
