package com.melvetia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.melvetia.fiiapp.DeviceSyncActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The band frame goes out in 20-byte chunks; the O2 and T3 links take GATT events off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	private static List<Integer> chunks(int payload) {
		CommandQueue queue = CommandQueue.getInstance();
		queue.byteRequestQueue.clear();
		queue.addByteRequest(new CommandPacket(7, ObandO2Device.buildPacket(3, 3, 7, new byte[payload]), null));
		List<Integer> sizes = new ArrayList<Integer>();
		for (CommandPacket p : queue.byteRequestQueue) {
			assertEquals(7, p.getType());
			sizes.add(p.getBytes().length);
		}
		queue.byteRequestQueue.clear();
		return sizes;
	}

	@Test
	public void queueSplitsFramesInto20ByteChunksWithoutAnEmptyOne() {
		assertEquals("[20, 20, 5]", chunks(32).toString());
		assertEquals("[20, 20]", chunks(27).toString());
		assertEquals("[13]", chunks(0).toString());
	}

	/** GATT callbacks run on a binder thread without a Looper: a link lost with status 257, reads failed with no value. */
	@Test
	public void linkLostWith257AndFailedReadsOnTheBinderThread() throws Exception {
		DeviceSyncActivityTest.resetDrivers();
		Context context = RuntimeEnvironment.getApplication();
		final BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice("C0:FF:EE:03:00:01"));
		final GattDevice o2 = GattDevice.getInstance(context);
		final ObandGattDevice t3 = ObandGattDevice.getInstance(context);
		o2.reminderCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 2, 1);
		o2.findCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 2, 1);
		t3.batteryCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 2, 1);
		t3.readCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 2, 1);
		final List<Throwable> thrown = new ArrayList<Throwable>();
		Thread binder = new Thread() {
			public void run() {
				BluetoothGattCallback[] callbacks = { new ObandGattCallback3(o2), new ObandDeviceGattCallback(t3) };
				BluetoothGattCharacteristic[] reads = { o2.reminderCharacteristic, o2.findCharacteristic,
						t3.batteryCharacteristic, t3.readCharacteristic };
				for (int i = 0; i < reads.length; i++) {
					try {
						if (i % 2 == 0) {
							callbacks[i / 2].onConnectionStateChange(gatt, 257, BluetoothProfile.STATE_DISCONNECTED);
						}
						callbacks[i / 2].onCharacteristicRead(gatt, reads[i], 257);
					} catch (Throwable t) {
						thrown.add(t);
					}
				}
			}
		};
		binder.start();
		binder.join();
		assertEquals("[]", thrown.toString());
		// the lost link is torn down five seconds on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(o2.connected || t3.connected);
		DeviceSyncActivityTest.resetDrivers();
	}
}
