/*
 * Manages the band's BLE link as a lazily created singleton. Its connection and characteristics
 * live in static fields shared with GattCallbackHandler and ConnectRunnable. setDevice must supply
 * the device before initialize, which posts a ConnectRunnable on the main looper. The callback
 * handler then discovers the characteristics and calls the static write methods here to push the
 * broadcast mode, sport reminder, alarms and clock. readDeviceData parses timer and step reads,
 * reports hourly step items to the callback and posts SyncEvent type 4 at the end marker, while
 * parseSleepData turns stored hourly steps into sleep items.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.event.SyncEvent;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class ObandBleDevice2 extends ObandDevice {
	/**
	 * The device being served. Its action picks the write sequence and the broadcast mode, and its
	 * address starts the connection. It is static so the callback handler and the static writers
	 * share it, and reset clears it.
	 */
	static ObandDevice currentDevice;
	static String TAG = DeviceManager.class.getName();
	/**
	 * The one shared GATT handle. ConnectRunnable sets it and each connection-state callback sets
	 * it again; every read and write uses it.
	 */
	static BluetoothGatt bluetoothGatt;
	static String serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
	static String stepCharUuid = "0000fff2-0000-1000-8000-00805f9b34fb";
	static String timerCharUuid = "0000fff1-0000-1000-8000-00805f9b34fb";
	static String broadcastCharUuid = "0000fffa-0000-1000-8000-00805f9b34fb";
	static String incallCharUuid = "0000fff6-0000-1000-8000-00805f9b34fb";
	static String alarmsCharUuid = "0000fff5-0000-1000-8000-00805f9b34fb";
	static String sportReminderCharUuid = "0000fff3-0000-1000-8000-00805f9b34fb";
	static String findPhoneCharUuid = "0000fffd-0000-1000-8000-00805f9b34fb";
	/**
	 * onServicesDiscovered fills these and they stay null until then. The write methods call
	 * setValue on them, so discovery must come first.
	 */
	static BluetoothGattCharacteristic stepCharacteristic;
	static BluetoothGattCharacteristic timerCharacteristic;
	static BluetoothGattCharacteristic broadcastCharacteristic;
	static BluetoothGattCharacteristic incallCharacteristic;
	static BluetoothGattCharacteristic sportReminderCharacteristic;
	static BluetoothGattCharacteristic alarmsCharacteristic;
	static BluetoothGattCharacteristic findPhoneCharacteristic;
	/**
	 * Gets onProgress(0, 0) before each successful read.
	 */
	SyncCallback syncCallback;
	private Context appContext;
	private Handler handler;
	/**
	 * Stays true until the first step item of the current read is reported, after which
	 * lastStepItem holds that item. Both are reset after every step read.
	 */
	boolean firstStepPending = true;
	SportItem lastStepItem;
	/**
	 * The player for the find-phone ring, replaced on each notification. soundStreamId holds the
	 * playing stream so that the next load can stop it.
	 */
	SoundPool soundPool;
	int soundStreamId = 0;
	private static BluetoothAdapter bluetoothAdapter;
	private static BluetoothManager bluetoothManager;
	private static ObandBleDevice2 instance;

	/**
	 * Sets the value and starts the write. A false return is only logged; success is reported
	 * later through onCharacteristicWrite. Needs bluetoothGatt to be non-null.
	 */
	private static void writeDataToDevice(byte[] data, BluetoothGattCharacteristic characteristic) {
		characteristic.setValue(data);
		AppLog.info(TAG,
				"writeDataToDevice:" + HexUtils.toHexString(data)
						+ ",UUID:" + characteristic.getUuid().toString());
		if (!bluetoothGatt.writeCharacteristic(characteristic)) {
			AppLog.info(TAG, "writeDataToDevice failed");
		}
	}

	public static ObandDevice getDevice() {
		return currentDevice;
	}

	public static void setDevice(ObandDevice device) {
		currentDevice = device;
	}

	/**
	 * The mode byte is 4 when the incomingset preference is empty or the action is FindPhone, plus
	 * 8 for FindPhone. Example: FindPhone gives 4 | 8 = 12, while SyncData with incomingset stored
	 * gives 0.
	 */
	public static void writeBroadcastMode() { // 0x08: find phone
		byte mode = 0;
		if (TextUtils.isEmpty(PrefUtils.getString(context, "incomingset"))
				|| (currentDevice != null && currentDevice.getAction() != null && currentDevice.getAction().equals(
						Action.FindPhone))) {
			mode = 4;
		}

		if (currentDevice != null && currentDevice.getAction() != null && currentDevice.getAction().equals(
				Action.FindPhone)) {
			mode |= 8;
		}

		final byte[] data = new byte[] { mode };

		DebugLog.log("writeBLEBroadcastMode===" + HexUtils.toHexString(data));

		AppLog.debug("jason_log", "ble:" + HexUtils.toHexString(data));

		ObandBleDevice2.writeDataToDevice(data, broadcastCharacteristic);
	}

	public static void writeIncallReminder() {
		final byte[] data = new byte[] { 0x01, 0x0A, 0x03, 0x03 };
		DebugLog.log("writeIncallReminder==" + HexUtils.toHexString(data));
		ObandBleDevice2.writeDataToDevice(data, incallCharacteristic);
	}

	public static void writeSportReminder() {
		// With no current device nothing is written, so no write completion follows and the
		// SyncData chain stops here.
		if (currentDevice != null) {
			final List<SportRemindItem> sportRemindList = currentDevice.getSportRemindItems();

			if ((sportRemindList != null) && (sportRemindList.size() > 0)) {
				// Only the first item is sent. Byte 0 is 1 when getIsOpen() is 0 and 0 otherwise.
				// Bytes 1 to 5 are the spacing, the start hour and minute, and the end hour and
				// minute, each cut to one byte.
				final SportRemindItem item = sportRemindList.get(0);
				final byte[] data = new byte[6];
				data[0] = (byte) ((item.getIsOpen() == 0) ? 0x01 : 0x00);
				data[1] = (byte) item.getSpacing();
				data[2] = (byte) item.getStartHour();
				data[3] = (byte) item.getStartMin();
				data[4] = (byte) item.getEndHour();
				data[5] = (byte) item.getEndMin();
				DebugLog.log("writeSportReminder if==" + HexUtils.toHexString(data));
				ObandBleDevice2.writeDataToDevice(data, sportReminderCharacteristic);
			} else {
				// With no items, a zeroed reminder is still written, so its completion still moves
				// the chain on to the alarms.
				final byte[] data = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
				DebugLog.log("writeSportReminder else==" + HexUtils.toHexString(data));
				ObandBleDevice2.writeDataToDevice(data, sportReminderCharacteristic);
			}
		}
	}

	public static void writeAlarms() {
		if (currentDevice != null) {
			final List<AlarmClockItem> alarmItems = currentDevice.getAlarmClocks();
			// Four 4-byte slots, each holding an on flag (1 when getIsOpen() is 0), the hour, the
			// minute and 0xFF. Slot i starts at i * 4. Alarms past the fourth are dropped and
			// empty slots stay all zero, so with two alarms bytes 8 to 15 are zero.
			final byte[] data = new byte[16];
			int start = 0;
			for (int i = 0; i < 4; i++) {
				if ((alarmItems != null) && (i < alarmItems.size())) {
					start = i * 4;
					final AlarmClockItem alarmClockItem = alarmItems.get(i);
					data[start + 0] = (byte) ((alarmClockItem.getIsOpen() == 0) ? 0x01 : 0x00);// 闹钟状态:0x00关闭，0x01打开
					data[start + 1] = (byte) alarmClockItem.getHour();// 小时
					data[start + 2] = (byte) alarmClockItem.getMin();// 分钟
					data[start + 3] = (byte) 0xFF;// 每天
				} else {
					start = i * 4;
					data[start + 0] = 0x00; // 闹钟状态:0x00关闭，0x01打开
					data[start + 1] = 0x00;// 小时
					data[start + 2] = 0x00;// 分钟
					data[start + 3] = 0x00;
				}
			}

			DebugLog.log("writeAlarms==" + HexUtils.toHexString(data));
			ObandBleDevice2.writeDataToDevice(data, alarmsCharacteristic);
		}
	}

	public static void refreshBroadcastMode() {
		ObandBleDevice2.writeBroadcastMode();
	}

	/**
	 * Lazy singleton, synchronized so that concurrent first calls create only one instance. Later
	 * calls ignore their context.
	 */
	public static synchronized ObandBleDevice2 getInstance(Context context) {
		if (instance == null) {
			instance = new ObandBleDevice2(context);
		}
		return instance;
	}

	/**
	 * The manager is looked up only while the static field is null. If the manager or the adapter
	 * can't be had, the error is logged and the adapter stays null.
	 */
	private ObandBleDevice2(Context context) {
		appContext = context;
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				AppLog.error(TAG, "Unable to initialize BluetoothManager.");
				System.out.println("Unable to initialize Bluetooth");
				return;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			AppLog.error(TAG, "Unable to obtain a BluetoothAdapter.");
			System.out.println("Unable to initialize Bluetooth");
			return;
		}
	}

	/**
	 * Callback indicates when GATT client has connected/disconnected to/from a
	 * remote GATT server.
	 */
	BluetoothGattCallback gattCallback = new GattCallbackHandler(this);

	@Override
	public final void reset() {
		super.reset();
		// Runs only with a gatt handle. It clears the current device, drops pending commands and
		// wakes every waiting thread with notifyAll so none stays blocked, then closes the gatt.
		if (bluetoothGatt != null) {
			currentDevice = null;
			ObandApplication.connectedDevice = null;

			synchronized (CommandQueue.getInstance().requestQueue) {
				CommandQueue.getInstance().requestQueue.clear();
				CommandQueue.getInstance().requestQueue.notifyAll();
			}
			bluetoothGatt.close();
		}
	}

	final void parseSleepData() {
		// The device reports no sleep data, so sleep items are derived from
		// the hourly step counts.
		DebugLog.log("parseSleepData====");

		// Reads the current user's hourly step items from lastStepItem's date up to now, so
		// lastStepItem must be non-null.
		final DatabaseManager db = new DatabaseManager(context);

		getSleepSetting();
		// 查询出有多少步,根据小时的步数来算出睡眠
		final List<SportItem> sportList = DatabaseManager.getSportItemsInDateRange(lastStepItem.getItemDate(), new Date(),
				PrefUtils.getString(context, "currentuserid"));
		final Calendar calendar = Calendar.getInstance();
		final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

		if ((sportList != null) && (sportList.size() > 0)) {
			for (int i = 0; i < sportList.size(); i++) {
				final SportItem sportItem = sportList.get(i);

				// The current hour of today is skipped and its step item left in place. Every
				// other item is converted and then deleted, so a later run won't convert it again.
				if (!(HexUtils.formatDate(sportItem.getItemDate(), "yyyy-MM-dd").equals(HexUtils.formatDate(
						new Date(), "yyyy-MM-dd")) && (sportItem.getHour() == currentHour))) {
					final SleepItem sleepItem = new SleepItem();
					// Each sleep item spans its hour in minutes of the day: hour 14 gives 840 to
					// 900, and hour 23 ends at 1440.
					if (sportItem.getHour() == 23) {
						sleepItem.setEndMinutes(1440);
					} else {
						sleepItem.setEndMinutes((sportItem.getHour() + 1) * 60);
					}
					sleepItem.setItemDate(sportItem.getItemDate());
					sleepItem.setStartMinutes(sportItem.getHour() * 60);
					sleepItem.setUserId(sportItem.getUserId());

					// 6 to 59 steps mean light sleep (1) and 5 or fewer mean deep sleep (0). At 60
					// or more the value is left unset, but the item is still inserted.
					if ((sportItem.getStepCount() > 5) && (sportItem.getStepCount() < 60)) {
						sleepItem.setSleepValue(1);// 浅睡
					} else if (sportItem.getStepCount() <= 5) {
						sleepItem.setSleepValue(0);// 深睡
					}
					db.insertSleepItem(sleepItem);

					// delete the processed step item
					DatabaseManager.deleteStepItem(sportItem.getId(), PrefUtils.getString(context, "currentuserid"));
				}
			}
		}

	}

	// Parses data read from the timer or step characteristic.
	final void readDeviceData(BluetoothGattCharacteristic characteristic) {
		// Null or empty values are ignored.
		final byte[] value = characteristic.getValue();
		if ((value != null) && (value.length > 0)) {

			AppLog.info(TAG, "readDeviceData:" + HexUtils.toHexString(value)
					+ ",UUID:" + characteristic.getUuid().toString());

			// Read the data correspond to currentTime
			if (characteristic.getUuid().equals(UUID.fromString(timerCharUuid))) {
				AppLog.debug("jason_log", "in read method of uuid_timer_characteristic");
				DebugLog.log("readDeviceData=UUID_TIMER_CHARACTERISTIC====" + HexUtils.toHexString(value));
				final Date date = new Date();
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				final byte year = (byte) (calendar.get(Calendar.YEAR) - 2000);
				final byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
				final byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
				final byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
				final byte minute = (byte) calendar.get(Calendar.MINUTE);
				// Compares the device clock with the phone's to the minute, so the value needs at
				// least five bytes. Bytes 0 to 4 are checked against the year minus 2000, the
				// month 1 to 12, the day, the hour and the minute. A match skips the time write
				// and goes straight to the sport reminder.
				if ((year == value[0]) && (month == value[1]) && (day == value[2]) && (hour == value[3])
						&& (minute == value[4])) {
					AppLog.debug("jason_log", "in read method of write sportreminder");
					writeSportReminder();
				} else {
					DebugLog.log("device time  is  not  equal  app time! write time  to Device");
					// 将当前时间写入
					AppLog.debug("jason_log", "in read method of write currenttimetodevice");
					final Date currentDate = new Date();
					final Calendar currentCalendar = Calendar.getInstance();
					currentCalendar.setTime(currentDate);
					// Calendar's weekday 1 (Sunday) to 7 (Saturday) becomes 0 to 6.
					int week = currentCalendar.get(Calendar.DAY_OF_WEEK) - 1;
					if (week < 0) {
						week = 0;
					}
					final byte currentYear = (byte) (currentCalendar.get(Calendar.YEAR) - 2000);
					final byte currentMonth = (byte) (currentCalendar.get(Calendar.MONTH) + 1);
					final byte currentDay = (byte) currentCalendar.get(Calendar.DAY_OF_MONTH);
					final byte currentHour = (byte) currentCalendar.get(Calendar.HOUR_OF_DAY);
					final byte currentMinute = (byte) currentCalendar.get(Calendar.MINUTE);
					final byte currentSecond = (byte) currentCalendar.get(Calendar.SECOND);

					// Seven bytes: the year minus 2000, month, day, hour, minute, second and
					// weekday. This write's completion continues the chain with the sport
					// reminder.
					final byte[] callAppTimer = new byte[] { currentYear, currentMonth, currentDay, currentHour, currentMinute, currentSecond, (byte) week };
					DebugLog.log("writeCurrentTimeToDevice===" + HexUtils.toHexString(callAppTimer));
					writeDataToDevice(callAppTimer, timerCharacteristic);
				}
			}

			else if (characteristic.getUuid().equals(UUID.fromString(stepCharUuid))) {
				DebugLog.log("readDeviceData=UUID_STEP_CHARACTERISTIC====" + HexUtils.toHexString(value));

				// Bytes 2 and 3 both zero mark the last record.
				if ((0 == value[2]) && (0 == value[3])) {
					DebugLog.log("0==data[2]&&0==data[3]=======");
					// derive sleep items from the stored step data
					if (lastStepItem != null) {
						parseSleepData();
					}
					AppLog.info(TAG, "year==month==0 sync finished.");
				}
				// The item date is built from the current year, then byte 2 in the month field and
				// byte 3 in the day field. Bytes 4 and 5 give the start hour and minute, and byte
				// 6 is not read.
				final byte year = value[2];
				final byte month = value[3];
				int hour = value[4];
				int minute = value[5];
				int sum = 0;
				// Each byte from 7 onward is one minute's steps, 0 to 255. An hour closes when
				// minute reaches 59 or the last byte is read. Example: starting at hour 10, minute
				// 58, byte 7 moves to minute 59 and byte 8 closes hour 10, so byte 9 opens hour 11
				// at minute 0.
				for (int i = 7; i < value.length; i++) {
					sum += value[i] & 0xFF;
					if ((minute < 59) && (i < (value.length - 1))) { // now
																			// total
																			// per
																			// minutes
																			// sum
						minute++;
						continue;
					} else { // for one hour
						if (sum > 0) { // the sum equal to 0 to represent that
										// the step number of all 1 hour equal
										// to 0
							final String stepDateString = HexUtils.formatDate(
									new Date(),
									"yyyy") + "-" + year + "-" + month;
							final SportItem stepItem = new SportItem();
							stepItem.setItemDate(HexUtils.parseDate(stepDateString, "yyyy-MM-dd"));
							stepItem.setStepCount(sum);
							stepItem.setHour(hour);
							if (getUser() != null) {
								try {
									// The calorie needs the user's weight and step distance as
									// numbers, and the distance is sum times the step distance. A
									// parse failure is logged and the item is sent without a
									// calorie.
									final float weight = Float.parseFloat(getUser().getWeight());
									final float step = sum * Float.parseFloat(getUser().getStepDistance());
									final float coloriesCount = CalorieCalculator.calculate(weight, step);
									stepItem.setCalorie(Float.toString(coloriesCount));
								} catch (final Exception e) {
									Log.e(TAG, e.getLocalizedMessage(), e);
								}
							}

							// Items reach the app only through the connect callback. Without one
							// they are logged but neither reported nor kept as lastStepItem.
							if (getCallback() != null) {
								getCallback().onSportItem(stepItem);
								DebugLog.log("stepItem.date==" +
										HexUtils.formatDate(stepItem.getItemDate(), "yyyy-MM-dd"));
								DebugLog.log("stepItem.count==" + stepItem.getStepCount());
								if (firstStepPending) {
									lastStepItem = stepItem;
									firstStepPending = false;
								}
							}

							AppLog.info(TAG, "addStepItem,date:"
									+ stepDateString + ",hour:" + stepItem.getHour() + ",stepCount:" + stepItem.getStepCount());
						}
						// continue the next hour of step
						hour++;
						// The sum and minute restart for the next hour. hour has already advanced,
						// even when this hour had no steps.
						sum = 0;
						minute = 0;
					}
				}

				// Reset for the next read. The records are read until the end marker, which posts
				// the event.
				firstStepPending = true;
				lastStepItem = null;
				// Any record other than the end marker asks for the next one, and each read
				// returns here through onCharacteristicRead.
				if ((0 != value[2]) || (0 != value[3])) {
					DescriptorWriter.readCharacteristic(bluetoothGatt, stepCharacteristic);
					return;
				}
				// Only the end marker posts SyncEvent type 4.
				final SyncEvent event = new SyncEvent();
				event.setType(4);
				EventBus.getDefault().post(event);
				AppLog.debug("jason_log", "in read method of UUID_STEP_CHARACTERISTIC");
			}
		}
	}

	@Override
	public final boolean initialize(Context context, Action action, ConnectCallback callback) {
		super.initialize(context, action, callback);

		// Close any previous connection.
		if (bluetoothGatt != null) {
			// The old handle is closed before connecting again. ConnectRunnable replaces it with
			// the new one.
			bluetoothGatt.close();
		}

		// The current device's getDeviceVersion() value is used as the Bluetooth address, so
		// setDevice must come first. getRemoteDevice rejects a malformed address with
		// IllegalArgumentException.
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(currentDevice.getDeviceVersion());

		// A null device is only logged, and the connect is still posted.
		if (device == null) {
			AppLog.debug(TAG, "Device not found.  Unable to connect.");
		}

		// The connect runs on the given context's main looper, and true is returned before it
		// happens.
		handler = new Handler(context.getMainLooper());
		handler.post(new ConnectRunnable(this, device, context));
		return true;
	}

	@Override
	public final boolean initialize(Context context, ConnectCallback callback) {
		// Both shorter overloads connect with the SyncData action.
		return initialize(context, ObandDevice.Action.SyncData, callback);
	}

	@Override
	public final boolean initialize(Context context, ConnectCallback callback, SyncCallback syncCallback) {
		// set customize callback
		this.syncCallback = syncCallback;

		// syncCallback is stored before connecting, so the first successful read already reports
		// progress.
		return initialize(context, ObandDevice.Action.SyncData, callback);
	}

	public final void setCallback(SyncCallback callback) {
		// Replaces the sync callback that initialize set. With null, onProgress is skipped.
		syncCallback = callback;
	}
}
