/*
 * Holds the BLE side of one band session: the GATT handle, the characteristics that
 * ObandGattCallback stores after service discovery, and sync state such as lastStepItem.
 * initialize posts a connect, and the callback then drives the session by calling the write
 * methods here. Each write method encodes settings into bytes for one characteristic, so it needs
 * the characteristics found by onServicesDiscovered and a non-null gatt.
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

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ObandBleDevice extends ObandDevice implements
		Comparable<ObandDevice> {
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	SoundPool soundPool;

	static String LOG_TAG = DeviceManager.class.getName();
	/**
	 * ObandGattCallback compares characteristic UUIDs against these strings to route reads, writes
	 * and changes.
	 */
	static String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	static String STEP_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
	static String TIMER_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
	static String BROADCAST_CHARACTERISTIC_UUID = "0000fffa-0000-1000-8000-00805f9b34fb";
	static String INCALL_CHARACTERISTIC_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";

	static String SPORT_NOTIFY_UUID = "0000fff5-0000-1000-8000-00805f9b34fb";
	static String SPORT_REMINDER_UUID = "0000fff3-0000-1000-8000-00805f9b34fb";
	static String FIND_PHONE_UUID = "0000fffd-0000-1000-8000-00805f9b34fb";
	/**
	 * firstSync and lastStepItem keep the first hourly step record reported in a sync, and
	 * parseSleepData starts its date range at that record's date.
	 */
	boolean firstSync = true;
	SportItem lastStepItem;
	BluetoothGattCharacteristic stepCharacteristic;
	BluetoothGattCharacteristic timerCharacteristic;
	BluetoothGattCharacteristic broadcastCharacteristic;
	BluetoothGattCharacteristic incallCharacteristic;
	BluetoothGattCharacteristic sportReminderCharacteristic;
	BluetoothGattCharacteristic alarmCharacteristic;
	BluetoothGattCharacteristic findPhoneCharacteristic;
	BluetoothGatt gatt;
	private Handler handler;
	/**
	 * SoundLoadListener stops this stream before it plays a new one.
	 */
	int soundStreamId = 0;
	SyncCallback syncCallback;

	BluetoothGattCallback gattCallback = new ObandGattCallback(this);

	/**
	 * Needs lastStepItem set. For each stored step record of the current user, from that date
	 * until now, it writes a one-hour sleep record and then deletes the step record. Example: hour
	 * 7 gives minutes 420 to 480, and hour 23 ends at 1440.
	 */
	final void parseSleepData() {
		DebugLog.log("parseSleepData====");
		DatabaseManager db = new DatabaseManager(context);
		getSleepSetting();
		List<SportItem> list = DatabaseManager.getSportItemsInDateRange(
				lastStepItem.getItemDate(), new Date(),
				PrefUtils.getString(context, "currentuserid"));
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				SportItem sportItem = list.get(i);
				String sportItemDate = HexUtils.formatDate(
						sportItem.getItemDate(), "yyyy-MM-dd");
				String currentDate = HexUtils.formatDate(new Date(),
						"yyyy-MM-dd");
				// The record for today's current hour is skipped and stays a step record.
				if (!sportItemDate.equals(currentDate)
						|| sportItem.getHour() != currentHour) {
					SleepItem sleepItem = new SleepItem();
					if (sportItem.getHour() == 23) {
						sleepItem.setEndMinutes(1440);
					} else {
						sleepItem.setEndMinutes((sportItem.getHour() + 1) * 60);
					}
					sleepItem.setItemDate(sportItem.getItemDate());
					sleepItem.setStartMinutes(sportItem.getHour() * 60);
					sleepItem.setUserId(sportItem.getUserId());
					// 6 to 59 steps give sleep value 1 and 5 or fewer give 0; 60 or more leave the
					// value unset.
					if (sportItem.getStepCount() > 5
							&& sportItem.getStepCount() < 60) {
						sleepItem.setSleepValue(1);
					} else if (sportItem.getStepCount() <= 5) {
						sleepItem.setSleepValue(0);
					}
					db.insertSleepItem(sleepItem);
					DatabaseManager.deleteStepItem(sportItem.getId(),
							PrefUtils.getString(context, "currentuserid"));
				}
			}
		}
	}

	/**
	 * The result of the write comes back in onCharacteristicWrite, which starts the next step. A
	 * false return is only logged, and no completion follows it.
	 */
	void writeDataToDevice(byte[] data,
			BluetoothGattCharacteristic characteristic) {
		characteristic.setValue(data);
		AppLog.info(LOG_TAG,
				"writeDataToDevice:" + HexUtils.toHexString(data) + ",UUID:"
						+ characteristic.getUuid().toString());
		if (!gatt.writeCharacteristic(characteristic)) {
			AppLog.info(LOG_TAG, "writeDataToDevice failed");
		}

	}

	@Override
	public void reset() {
		super.reset();
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}

	}

	/**
	 * Returns false without connecting when there is no adapter or getDeviceVersion() returns
	 * null; that value is used as the remote address.
	 */
	@Override
	public boolean initialize(Context context, Action action,
			ConnectListener callback) {
		super.initialize(context, action, callback);
		bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null || getDeviceVersion() == null) {
			AppLog.warn(LOG_TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(getDeviceVersion());
		if (device == null) {
			AppLog.warn(LOG_TAG, "Device not found.  Unable to connect.");
		}
		// The connect runs later on the main looper, and ConnectGattTask assigns gatt there; a
		// connection is under way once it is posted.
		handler = new Handler(context.getMainLooper());
		handler.post(new ConnectGattTask(this, device, context));
		return true;

	}

	@Override
	public boolean initialize(Context context, ConnectListener callback) {
		return initialize(context, Action.SyncData, callback);
	}

	/**
	 * syncCallback is stored before the connect is posted, so it is already set when results
	 * arrive.
	 */
	@Override
	public boolean initialize(Context context, ConnectListener callback,
			SyncCallback syncCallback) {
		this.syncCallback = syncCallback;
		return initialize(context, Action.SyncData, callback);
	}

	/**
	 * Builds one flag byte: 4 when no incomingset preference is stored or the action is FindPhone,
	 * plus 8 for FindPhone. Example: FindPhone gives 0x0C, and SyncData with incomingset stored
	 * gives 0x00.
	 */
	public void writeBroadcastMode() {
		byte type = (byte) 0;
		if (TextUtils.isEmpty(PrefUtils.getString(context, "incomingset"))
				|| action.equals(Action.FindPhone)) {
			type = (byte) (type | 4);
		}
		if (action.equals(Action.FindPhone)) {
			type = (byte) (type | 8);
		}
		byte[] data = new byte[] { type };
		DebugLog.log("writeBLEBroadcastMode===" + HexUtils.toHexString(data));
		writeDataToDevice(data, broadcastCharacteristic);
	}

	public void writeIncallReminder() {
		byte[] data = new byte[] { 0x01, 0x0a, 0x03, 0x03 };
		DebugLog.log("writeIncallReminder==" + HexUtils.toHexString(data));
		writeDataToDevice(data, incallCharacteristic);
	}

	/**
	 * Only the first item is sent. The first byte is 1 when isOpen is 0, followed by spacing,
	 * start hour and minute, and end hour and minute. Example: isOpen 0, spacing 60, 9:00 to 18:30
	 * gives 01 3C 09 00 12 1E; no items gives six zero bytes.
	 */
	public void writeSportReminder() {
		byte[] data;
		if (getSportRemindItems() != null && getSportRemindItems().size() > 0) {
			SportRemindItem item = (SportRemindItem) getSportRemindItems().get(0);
			data = new byte[] {
					(byte) (item.getIsOpen() == 0 ? 0x01 : 0x00),
					(byte) item.getSpacing(), (byte) item.getStartHour(),
					(byte) item.getStartMin(), (byte) item.getEndHour(),
					(byte) item.getEndMin() };
			DebugLog.log("writeSportReminder if==" + HexUtils.toHexString(data));
			writeDataToDevice(data, sportReminderCharacteristic);
		} else {
			data = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00 };
			DebugLog.log("writeSportReminder else=="
					+ HexUtils.toHexString(data));
			writeDataToDevice(data, sportReminderCharacteristic);
		}

	}

	/**
	 * Packs up to four alarms into 4-byte slots at offset 4*i: flag (1 when isOpen is 0), hour,
	 * minute, 0xFF. Unused slots are zero. Example: one alarm at 7:30 with isOpen 0 gives 01 07 1E
	 * FF followed by twelve zero bytes.
	 */
	public void writeAlarms() {
		byte[] data = new byte[16];
		for (int i = 0, j = 0; i < 4; i++, j += 4) {
			if (getAlarmClocks() != null && i < getAlarmClocks().size()) {
				AlarmClockItem item = (AlarmClockItem) getAlarmClocks().get(i);
				data[0 + j] = (byte) (item.getIsOpen() == 0 ? 1 : 0);
				data[1 + j] = (byte) item.getHour();
				data[2 + j] = (byte) item.getMin();
				data[3 + j] = (byte) 0xff;

			} else {
				data[0 + j] = 0;
				data[1 + j] = 0;
				data[2 + j] = 0;
				data[3 + j] = 0;
			}
		}
		DebugLog.log("writeAlarms==" + HexUtils.toHexString(data));
		// alarmCharacteristic was looked up by SPORT_NOTIFY_UUID, so this write completes in that
		// branch of onCharacteristicWrite.
		writeDataToDevice(data, alarmCharacteristic);
	}

}
