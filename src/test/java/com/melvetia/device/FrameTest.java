/*
 * Checks band driver code with no real band. The first test fills the shared CommandQueue
 * singleton through chunks(), then runs a ByteQueueThread on that queue to show that shutdown()
 * ends a thread waiting on a write. The second feeds raw notification bytes straight into a
 * BleObandDevice's gattCallback through notify(), then checks the sport item it reports and the
 * sleep rows left in the database. The third calls the O2 and T3 GATT callbacks from a thread with
 * no Looper, using status 257, then moves the main looper's clock on so the delayed teardown runs.
 * The first and third tests call DeviceSyncActivityTest.resetDrivers() so that the driver
 * singletons start fresh.
 */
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

import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.database.DatabaseManager;
import com.melvetia.fiiapp.DeviceSyncActivityTest;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The band frame goes out in 20-byte chunks; a T2 band's sync bytes come back as items; the O2 and T3 links take GATT events off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	/**
	 * Returns the length of each chunk the queue makes from one frame whose payload has the given
	 * number of zero bytes. The sizes asserted below imply 13 bytes around the payload: 32 gives
	 * 45 bytes, cut as 20 + 20 + 5.
	 */
	private static List<Integer> chunks(int payload) {
		CommandQueue queue = CommandQueue.getInstance();
		// The queue is a process-wide singleton, so leftovers from earlier work would be counted
		// as chunks of this frame.
		queue.byteRequestQueue.clear();
		// A null characteristic is enough here, since only the queued packets are read and nothing
		// is written to a band.
		queue.addByteRequest(new CommandPacket(7, ObandO2Device.buildPacket(3, 3, 7, new byte[payload]), null));
		List<Integer> sizes = new ArrayList<Integer>();
		for (CommandPacket p : queue.byteRequestQueue) {
			// Every chunk must keep the packet type it was queued with, not just the first one.
			assertEquals(7, p.getType());
			sizes.add(p.getBytes().length);
		}
		// Emptied again so these chunks never reach a writer thread started later on the same
		// queue.
		queue.byteRequestQueue.clear();
		return sizes;
	}

	@Test
	public void queueSplitsFramesInto20ByteChunksWithoutAnEmptyOneAndItsThreadEndsOnShutdown() throws Exception {
		assertEquals("[20, 20, 5]", chunks(32).toString());
		// 27 + 13 = 40 bytes fills exactly two chunks, and no trailing zero-length chunk may
		// follow.
		assertEquals("[20, 20]", chunks(27).toString());
		// An empty payload still yields one chunk holding the 13-byte frame.
		assertEquals("[13]", chunks(0).toString());

		// Shut down (log-out) while the queue thread waits for a chunk's write: the thread ends.
		DeviceSyncActivityTest.resetDrivers();
		CommandQueue queue = CommandQueue.getInstance();
		// The thread consumes the same list that addByteRequest fills, so it picks up the packet
		// queued next.
		Thread thread = new ByteQueueThread(RuntimeEnvironment.getApplication(), queue.byteRequestQueue);
		thread.start();
		// This packet carries a characteristic, so the thread tries to write it. With no band
		// connected after the reset, it is left waiting.
		queue.addByteRequest(new CommandPacket(7, new byte[5], new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0)));
		// Polls for at most 300 × 10 ms = 3 s until the thread sits in a timed wait. If that state
		// never comes, the shutdown below still runs, but the test no longer proves that a waiting
		// thread is woken.
		for (int i = 0; i < 300 && thread.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(10);
		}
		queue.shutdown();
		// The bounded join makes a thread that ignores shutdown fail the assertion rather than
		// hang the run.
		thread.join(3000);
		assertFalse(thread.isAlive());
	}

	/**
	 * Builds a characteristic with the given UUID and value and delivers it as a change
	 * notification. Each int is narrowed to a byte, so 0xE4 is stored as -28. The gatt argument is
	 * null, so the callback must route by the characteristic's UUID alone.
	 */
	private static void notify(BleObandDevice t2, String uuid, int... bytes) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), 0, 0);
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		c.setValue(value);
		t2.gattCallback.onCharacteristicChanged(null, c);
	}

	/**
	 * T2 data (a 13-byte head, then 6-byte items: light sleep, still sleep, 100 steps ending in
	 * zero bytes, then zero padding) ended by the band's f701 reply; a stored sleep row across
	 * midnight is split over the two days.
	 */
	@Test
	public void t2SyncDataBecomesItemsAndSleepAcrossMidnightIsSplitOverTheTwoDays() {
		Context context = RuntimeEnvironment.getApplication();
		// The driver reads this static context; without it, persisting through the callback has no
		// Android context.
		ObandDevice.context = context;
		PrefUtils.putString(context, "currentuserid", "u1");
		final DatabaseManager db = new DatabaseManager(context);
		final List<SportItem> sport = new ArrayList<SportItem>();
		BleObandDevice t2 = new BleObandDevice();
		// Sleep items go straight into the database so the midnight split can be checked there.
		// Sport items are only collected in memory.
		t2.setCallback(new ConnectCallback() {
			public void onDisconnected() {
			}

			public void onError(String errorCode, String message) {
			}

			public void onDataSynced() {
			}

			public void onSleepItem(SleepItem item) {
				item.setUserId("u1");
				db.insertSleepItem(item);
			}

			public void onSportItem(SportItem item) {
				sport.add(item);
			}
		});
		// notify() routes on these UUIDs: ffd2 carries sync data, and ffd1 carries the command
		// reply that ends the sync.
		t2.dataCharUuid = "0000ffd2-0000-1000-8000-00805f9b34fb";
		t2.commandCharUuid = "0000ffd1-0000-1000-8000-00805f9b34fb";
		t2.sampleCount = 14 + 18;
		// Minutes of the day: 1380 is 23:00 and 60 is 01:00. An end below the start marks a row
		// that runs past midnight.
		SleepItem across = new SleepItem();
		String today = HexUtils.dateFormat.format(new Date());
		across.setItemDate(HexUtils.parseDate(today));
		across.setStartMinutes(1380);
		across.setEndMinutes(60);
		across.setUserId("u1");
		db.insertSleepItem(across);

		// The first data notification is 20 bytes and the second is 17, so 37 bytes arrive in
		// total before the reply.
		notify(t2, t2.dataCharUuid, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 20, 0, 20, 0);
		notify(t2, t2.dataCharUuid, 1, 0, 0, 0, 0, 0, 0, 0xE4, 0x80, 5, 0, 0, 0, 0, 0, 0, 0);
		notify(t2, t2.commandCharUuid, 0x86, 0x00, 0xf7, 0x01);

		// Only one of the items is a step item, and it carries the 100 steps.
		assertEquals(1, sport.size());
		assertEquals(100, sport.get(0).getStepCount());
		int beforeMidnight = 0;
		// The part before midnight belongs to the previous day and must end at 1440, the end of
		// the day.
		for (SleepItem item : DatabaseManager.getSleepItems(HexUtils.getPreviousDay(today))) {
			beforeMidnight += item.getStartMinutes() == 1380 && item.getEndMinutes() == 1440 ? 1 : 0;
		}
		int afterMidnight = 0;
		for (SleepItem item : DatabaseManager.getSleepItems(HexUtils.parseDate(today))) {
			// The original row, still starting at 1380, must no longer be filed under today.
			assertFalse(item.getStartMinutes() == 1380);
			afterMidnight += item.getStartMinutes() == 0 && item.getEndMinutes() == 60 ? 1 : 0;
		}
		assertEquals(1, beforeMidnight);
		assertEquals(1, afterMidnight);
	}

	/** GATT callbacks run on a binder thread without a Looper: a link lost with status 257, reads failed with no value. */
	@Test
	public void linkLostWith257AndFailedReadsOnTheBinderThread() throws Exception {
		DeviceSyncActivityTest.resetDrivers();
		Context context = RuntimeEnvironment.getApplication();
		// A shadow GATT for a fixed remote address, so the callbacks get a non-null gatt.
		final BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice("C0:FF:EE:03:00:01"));
		final GattDevice o2 = GattDevice.getInstance(context);
		final ObandGattDevice t3 = ObandGattDevice.getInstance(context);
		// Fresh characteristics are given no value, so each read below delivers a null value
		// together with the failure status.
		o2.batteryCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 2, 1);
		o2.versionCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 2, 1);
		t3.batteryCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 2, 1);
		t3.versionCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 2, 1);
		final List<Throwable> thrown = new ArrayList<Throwable>();
		// A plain Thread has no Looper, matching the binder threads on which Android delivers GATT
		// callbacks. Any code in them that creates a Handler without a Looper would throw here.
		Thread binder = new Thread() {
			public void run() {
				BluetoothGattCallback[] callbacks = { new O2GattCallback(o2), new ObandDeviceGattCallback(t3) };
				BluetoothGattCharacteristic[] reads = { o2.batteryCharacteristic, o2.versionCharacteristic,
						t3.batteryCharacteristic, t3.versionCharacteristic };
				// Indices 0 and 1 go to the O2 callback and 2 and 3 to the T3 callback (i / 2). On
				// each even index the link is dropped first, so both battery and version reads
				// arrive after the disconnect.
				for (int i = 0; i < reads.length; i++) {
					try {
						if (i % 2 == 0) {
							callbacks[i / 2].onConnectionStateChange(gatt, 257, BluetoothProfile.STATE_DISCONNECTED);
						}
						callbacks[i / 2].onCharacteristicRead(gatt, reads[i], 257);
					} catch (Throwable t) {
						// Collected rather than rethrown, because an exception on this thread
						// would not fail the test by itself.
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
		// Both drivers must report themselves disconnected once the main looper's clock has moved
		// five seconds on.
		assertFalse(o2.connected || t3.connected);
		DeviceSyncActivityTest.resetDrivers();
	}
}
