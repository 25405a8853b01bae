/*
 * Sets u1 as the current user in preferences, registers with the EventBus to collect
 * T3DeviceEvents, and feeds whole band frames into a sync manager's handler. syncInto sends the
 * same frame sequence to each manager's handler and compares the stored sport and sleep rows, as
 * sorted strings, with one expected list. The T3 test then sends a today's-total frame and checks
 * the event it posts.
 */
package com.melvetia.datasync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.database.DatabaseManager;
import com.melvetia.device.ByteUtils;
import com.melvetia.device.ObandO2Device;
import com.melvetia.event.T3DeviceEvent;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The band's sync frames, posted to the O2 and T3 decoders, end up as database rows. */
@RunWith(RobolectricTestRunner.class)
public class SyncDecodeTest {

	private DatabaseManager dm;
	private final List<T3DeviceEvent> events = new ArrayList<T3DeviceEvent>();

	@Before
	public void open() {
		Context context = RuntimeEnvironment.getApplication();
		dm = new DatabaseManager(context);
		// Decoded rows are stored under this preference's user, which is why every query reads u1.
		PrefUtils.putString(context, "currentuserid", "u1");
		EventBus.getDefault().register(this);
	}

	@After
	public void close() {
		EventBus.getDefault().unregister(this);
		dm.close();
	}

	/**
	 * Called by EventBus through the onEvent name convention; it collects every T3DeviceEvent
	 * posted while registered.
	 */
	public void onEvent(T3DeviceEvent event) {
		events.add(event);
	}

	/** Sends a band frame as the GATT callback does: the header alone, then the body in 20s. */
	private static void send(Handler handler, int group, int cmd, byte[] payload) {
		byte[] frame = ObandO2Device.buildPacket(group, cmd, 9, payload);
		// The first 8 bytes go alone as the header, and each message carries what -1.
		handler.obtainMessage(-1, java.util.Arrays.copyOf(frame, 8)).sendToTarget();
		for (int i = 8; i < frame.length; i += 20) {
			handler.obtainMessage(-1, java.util.Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length))).sendToTarget();
		}
		// Runs the queued messages now, so decoding and storing finish before the caller's
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** date word of 2024-03-07, the count, then the items of the given size. */
	private static byte[] records(int size, long... items) {
		// 2 bytes of date word and 2 of count, then the items. Two 8-byte items make 20 bytes.
		byte[] p = new byte[4 + size * items.length];
		System.arraycopy(ByteUtils.toBytes((24 << 9) | (3 << 5) | 7, 2), 0, p, 0, 2);
		System.arraycopy(ByteUtils.toBytes(items.length, 2), 0, p, 2, 2);
		for (int i = 0; i < items.length; i++) {
			System.arraycopy(ByteUtils.toBytes(items[i], size), 0, p, 4 + size * i, size);
		}
		return p;
	}

	private void syncInto(Handler handler) {
		// Frames 7 and 8 carry no payload and are sent before and after the data frames.
		send(handler, 5, 7, null);
		// quarter 36 (09:00) 500 steps 12.345 kcal; quarter 100 (next day 01:00) 20 steps
		send(handler, 5, 2, records(8, 36L << 53 | 500L << 39 | 12345L << 16, 100L << 53 | 20L << 39));
		// a bad CRC: not stored
		byte[] bad = ObandO2Device.buildPacket(5, 2, 9, records(8, 40L << 53 | 7L << 39));
		// Flipping the low bit of the last byte spoils the frame. Its 7 steps in quarter 40 must
		// be missing from the expected rows.
		bad[bad.length - 1] ^= 1;
		handler.obtainMessage(-1, java.util.Arrays.copyOf(bad, 8)).sendToTarget();
		// The whole body fits in one message here.
		handler.obtainMessage(-1, java.util.Arrays.copyOfRange(bad, 8, bad.length)).sendToTarget();
		// light from 22:00, deep from 23:00, light from 01:00 next day, light still a day on at
		// 02:00, awake at 03:00: each day's rows once, none before the item's own day or time
		send(handler, 5, 3, records(4, 1320L << 16 | 2, 1380L << 16 | 1, 1500L << 16 | 2, 3000L << 16 | 2, 3060L << 16 | 3));
		send(handler, 5, 8, null);

		// Sorting makes the comparison independent of query order. The sort is by string, so sleep
		// rows like "1320-1380" come before "h9" rows of the same day.
		List<String> rows = new ArrayList<String>();
		for (SportItem s : DatabaseManager.getSportItemsInDateRange(HexUtils.parseDate("2024-03-07"),
				HexUtils.parseDate("2024-03-08"), "u1")) {
			rows.add(HexUtils.formatDate(s.getItemDate(), "MM-dd") + " h" + s.getHour() + " " + s.getStepCount() + " " + s.getCalorie());
		}
		for (SleepItem s : DatabaseManager.getSleepItemsInDateRange(HexUtils.parseDate("2024-03-07"),
				HexUtils.parseDate("2024-03-09"), "u1")) {
			rows.add(HexUtils.formatDate(s.getItemDate(), "MM-dd") + " " + s.getStartMinutes() + "-" + s.getEndMinutes() + " v" + s.getSleepValue());
		}
		Collections.sort(rows);
		// Light is stored as v1 and deep as v0, and awake adds no row. Deep from 1380 is cut at
		// midnight into 1380-1440 and 0-60 on the next day. Light from 1500 (60 on the next day)
		// runs on to minute 3000 (120 two days on). Quarter 100 is 25 hours, so its steps land in
		// hour 1 of the next day.
		assertEquals("[03-07 1320-1380 v1, 03-07 1380-1440 v0, 03-07 h9 500 12.345, 03-08 0-60 v0, 03-08 60-1440 v1, "
				+ "03-08 h1 20 0, 03-09 0-120 v1, 03-09 120-180 v1]", rows.toString());
	}

	@Test
	public void o2FramesAreStored() {
		// The O2 decoder.
		syncInto(SleepSyncManager.getInstance().getHandler());
	}

	@Test
	public void t3FramesAreStoredAndTodaysTotalCarriesCalories() {
		syncInto(DataSyncManager.getInstance().getHandler());

		Calendar c = Calendar.getInstance();
		// Packs today's year minus 2000, month and day at bits 26, 22 and 17 of the word the total
		// frame carries.
		long today = (c.get(Calendar.YEAR) - 2000L) << 26 | (c.get(Calendar.MONTH) + 1L) << 22 | (long) c.get(Calendar.DAY_OF_MONTH) << 17;
		// Drops events from the sync, so index 0 below is the total's event.
		events.clear();
		// date word, steps, calories
		send(DataSyncManager.getInstance().getHandler(), 5, 12,
				java.util.Arrays.copyOfRange(records(4, today, 1234, 56), 4, 16));
		// The total arrives as a type 20 event carrying steps as value and calories as extra.
		assertEquals(20, events.get(0).getType());
		assertEquals(1234, events.get(0).getValue());
		assertEquals(56, events.get(0).getExtra());
	}
}
