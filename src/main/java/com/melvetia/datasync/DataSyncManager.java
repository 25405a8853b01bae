/*
 * Holds the state that DataSyncHandler shares across messages: the reassembly counters and buffer
 * for a framed transfer, the last ack and ack check, the last command, the open sleep item and
 * three item lists. Callers post packets to the handler returned by getHandler. It also supplies
 * the helpers the handler uses to store records: day-offset date arithmetic, sleep item
 * construction, and decoding of sport records into SportItem rows upserted through
 * DatabaseManager. Fields are package-private so the handler reads and writes them directly.
 */
package com.melvetia.datasync;

import android.os.Handler;

import com.melvetia.bean.BleSleepItem;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.device.DeviceLock;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步的item 告警目标什么得都到时候都在 DataSync这里管理通过handler
 */
public final class DataSyncManager {

	private static volatile DataSyncManager instance;
	static String logTag = "jason_log";

	/**
	 * The handler is created through Handler's no-argument constructor, which binds it to the
	 * calling thread's Looper. So the first getInstance call must come from a thread that has one.
	 */
	private DataSyncManager() {
		handler = new DataSyncHandler(this);
	}

	public static DataSyncManager getInstance() {
		if (instance == null) {
			// Double-checked creation: the volatile field makes the fully built instance visible
			// to other threads. The monitor is the DeviceLock class object, so it contends with
			// any other code synchronizing on it.
			synchronized (DeviceLock.class) {
				if (instance == null) {
					instance = new DataSyncManager();
				}
			}
		}
		return instance;
	}

	private Handler handler;
	/**
	 * 这个命令的总的长度
	 */
	short totalLength = 0;
	/**
	 * 接收到的总的数据的长度
	 */

	int receivedLength = 0;
	/**
	 * Reassembly buffer, sized from the header length and kept after completion until the next
	 * header replaces it.
	 */
	byte[] payload = null;
	/**
	 * Latest ack received; its last two bytes are overwritten with ackCheck before it is sent
	 * back.
	 */
	byte[] lastAck;
	String expectedCrc;
	byte[] ackCheck;
	/**
	 * Set from Message.what on every handled message; it is -1 only before the first message or
	 * when a message carries -1.
	 */
	int lastCommand = -1;
	/**
	 * Open sleep item. While open, its end minutes hold the raw offset of its latest reading, not
	 * a minute within its day.
	 */
	SleepItem currentSleep;

	/**
	 * Rolls into the next month at most once: if the sum passes the month's length, that length is
	 * subtracted a single time, and December goes to January of the next year. Month 4 day 29 plus
	 * 3 gives month 5 day 2. Months outside 1-12 match no case and come back unchanged.
	 */
	final SleepDate addDays(int vYear, int vMonth, int vDay, int vDaysToAdd) {
		switch (vMonth) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			if (vDay + vDaysToAdd > 31) {
				if (vMonth + 1 > 12) {
					vDay = vDay + vDaysToAdd - 31;
					vMonth = 1;
					vYear += 1;
				} else {
					vDay = vDay + vDaysToAdd - 31;
					vMonth += 1;
				}
			} else {
				vDay += vDaysToAdd;
			}
			break;
		case 2:

			// Gregorian leap rule applied to the full year, so callers pass 2000 plus the packed
			// year field.
			if (((0 == vYear % 4) && ((0 != vYear % 100) || (0 == vYear % 400)))) {// 闰年

				if (vDay + vDaysToAdd > 29) {
					if (vMonth + 1 > 12) {
						vDay = vDay + vDaysToAdd - 29;
						vMonth = 1;
						vYear += 1;
					} else {

						vDay = vDay + vDaysToAdd - 29;
						vMonth += 1;
					}
				} else {
					vDay += vDaysToAdd;
				}
			} else {
				if (vDay + vDaysToAdd > 28) {
					if (vMonth + 1 > 12) {
						vDay = vDay + vDaysToAdd - 28;
						vMonth = 1;
						vYear += 1;
					} else {
						vDay = vDay + vDaysToAdd - 28;
						vMonth += 1;
					}
				} else {
					vDay += vDaysToAdd;
				}
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			if (vDay + vDaysToAdd > 30) {
				if (vMonth + 1 > 12) {
					vDay = vDay + vDaysToAdd - 30;
					vMonth = 1;
					vYear += 1;
				} else {
					vDay = vDay + vDaysToAdd - 30;
					vMonth += 1;
				}
			} else {
				vDay += vDaysToAdd;
			}
			break;

		}
		SleepDate sleepDate = new SleepDate(vYear, vMonth, vDay);
		return sleepDate;
	}

	/**
	 * Cleared by the handler when a parameter-7 reply arrives.
	 */
	List<BleSleepItem> sleepItems = new ArrayList<BleSleepItem>();
	List<BleSleepItem> pendingSleepItems = new ArrayList<BleSleepItem>();
	List<BleSleepItem> pendingSportItems = new ArrayList<BleSleepItem>();

	/**
	 * Needs the 9-byte header: bytes 5-6 a packed date laid out as in the sleep record, bytes 7-8
	 * the item count. Items follow from byte 9 as 8-byte big-endian words.
	 */
	final void parseSportData(byte[] rawBytes) {
		if (rawBytes == null || rawBytes.length < 9) {
			return;
		}
		// 从byte【5】byte【6】得到这个日期
		byte[] monthAndDayBytes = new byte[2];
		System.arraycopy(rawBytes, 5, monthAndDayBytes, 0,
				monthAndDayBytes.length);
		int dateValues = (monthAndDayBytes[0] & 0x000000FF) << 8
				| (monthAndDayBytes[1] & 0x000000FF);

		int dayValues = dateValues & 0x1F;
		int monthValues = (dateValues >> 5) & 0x0F;

		// 从byte[7] byte[8]得到这个条数
		byte[] leghthAndDayBytes = new byte[2];
		System.arraycopy(rawBytes, 7, leghthAndDayBytes, 0,
				leghthAndDayBytes.length);
		int itemCount = (leghthAndDayBytes[0] & 0x000000FF) << 8
				| (leghthAndDayBytes[1] & 0x000000FF);

		DatabaseManager db = new DatabaseManager(ObandApplication.getInstance());

		String userID = PrefUtils.getString(ObandApplication.getInstance(),
				"currentuserid");

		int yearValues = 2000 + (dateValues >> 9 & 0x3F);

		// Stops at the count or where the next 8-byte item would pass the end; a 33-byte record
		// holds three items.
		for (int vIndex = 0; vIndex < itemCount
				&& vIndex * 8 + 9 + 8 <= rawBytes.length; vIndex++) {

			byte[] itemBytes = new byte[8];

			System.arraycopy(rawBytes, vIndex * itemBytes.length + 9,
					itemBytes, 0, itemBytes.length);

			long itemContent = (long) (itemBytes[0] & 0x000000FF) << 56
					| (long) (itemBytes[1] & 0x000000FF) << 48
					| (long) (itemBytes[2] & 0x000000FF) << 40
					| (long) (itemBytes[3] & 0x000000FF) << 32
					| (long) (itemBytes[4] & 0x000000FF) << 24
					| (long) (itemBytes[5] & 0x000000FF) << 16
					| (long) (itemBytes[6] & 0x000000FF) << 8
					| (long) (itemBytes[7] & 0x000000FF);
			// 19 bits of calories
			long calories = (itemContent >> 16) & 0x7FFFF;
			// 12 bits of step count
			long stepCountLong = (itemContent >> 39) & 0x0FFF;
			// 11 bits of quarter-hour offset
			long stepIndexLong = (itemContent >> 53) & 0x07FF;
			// distance
			long distance = itemContent & 0xFFFF;

			// hour and date of the item, from its quarter-hour offset
			int hour = (int) ((stepIndexLong % 96) * 15 / 60);
			AppLog.debug(logTag, "calory:" + calories + " offset:"
					+ stepIndexLong + " distance " + distance);

			// An offset of 100 quarter-hours falls one day on (100 / 96) at hour 1 (4 quarters *
			// 15 / 60).
			SleepDate daysWithDate = addDays(yearValues, monthValues, dayValues,
					(int) (stepIndexLong / 96));
			int year = daysWithDate.year;
			int month = daysWithDate.month;
			int day = daysWithDate.day;

			SportItem item = new SportItem();

			// Stored divided by 1000 as a string, so 2500 becomes 2.5.
			item.setCalorie(String.valueOf(calories / 1000.0));

			item.setHour(hour);

			// Builds a zero-padded yyyy-MM-dd string for HexUtils.parseDate; month 3 becomes 03.
			item.setItemDate(HexUtils.parseDate((new StringBuilder())
					.append(year)
					.append("-")
					.append(month < 10 ? "0" + month
							: Integer.valueOf(month))
					.append("-")
					.append(day < 10 ? "0" + day
							: Integer.valueOf(day)).toString(), "yyyy-MM-dd"));

			item.setStepCount((int) stepCountLong);
			item.setUserId(userID);
			// One upsert per item; the distance field is only logged, never stored.
			db.upsertSportItem(item);

		}
	}

	/**
	 * 构造一个sleepItem
	 */
	static SleepItem buildSleepItem(int year, int month, int day,
			int startMinut, int vMinute, int status, String userID) {

		// The end is taken as given: the handler passes a raw offset for items it keeps open and a
		// minute within the day for rows it stores at once.
		SleepItem item = new SleepItem();

		item.setEndMinutes(vMinute);

		item.setItemDate(HexUtils.parseDate((new StringBuilder()).append(year)
				.append("-")
				.append(month < 10 ? "0" + month
						: Integer.valueOf(month))
				.append("-")
				.append(day < 10 ? "0" + day
						: Integer.valueOf(day)).toString(), "yyyy-MM-dd"));
		item.setSleepValue(status);
		item.setStartMinutes(startMinut);
		item.setUserId(userID);
		return item;

	}

	/**
	 * Messages posted here must carry a byte array in obj, and their what becomes lastCommand.
	 */
	public final Handler getHandler() {
		return handler;
	}
}
