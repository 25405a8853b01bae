/*
 * Handles the GATT events for one ObandBleDevice and drives each session as a chain, where each
 * completed step starts the next one. A connect leads to service discovery. onServicesDiscovered
 * stores the characteristics on the device and makes the first write for the action. In SyncData,
 * each write completion triggers the next write or descriptor call, and onCharacteristicRead
 * handles the time check and the step records until a record with zero month and day ends the
 * sync. All state lives on the shared device, which its own write methods also use.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.melvetia.bean.SportItem;
import com.melvetia.context.AppLog;
import com.melvetia.event.DeviceEvent;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

final class ObandGattCallback extends BluetoothGattCallback {
	final ObandBleDevice device;

	ObandGattCallback(ObandBleDevice device) {
		super();
		this.device = device;
	}

	/**
	 * A change on the find-phone characteristic starts the alarm sound; changes on any other
	 * characteristic are only logged.
	 */
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (characteristic.getUuid().equals(
				UUID.fromString(ObandBleDevice.FIND_PHONE_UUID))) {
			// Any earlier pool is released first, so only the newest pool exists.
			if (device.soundPool != null) {
				device.soundPool.release();
				device.soundPool = null;

			}
			AppLog.warn("sam_log", "find phone:"
					+ HexUtils.toHexString(characteristic.getValue()));
			// The pool plays one stream at most, and playback begins in SoundLoadListener once
			// loading is done.
			device.soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
			device.soundPool
					.load(device.context, R.raw.alarmsound, 1);
			device.soundPool
					.setOnLoadCompleteListener(new SoundLoadListener(device));
		}
		AppLog.info(
				ObandBleDevice.LOG_TAG,
				"onCharacteristicChanged"
						+ HexUtils.toHexString(characteristic.getValue()));
	}

	/**
	 * A non-zero status returns before syncCallback hears anything.
	 */
	public final void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		AppLog.info(ObandBleDevice.LOG_TAG, "onCharacteristicRead,status:" + status);
		if (status != 0) {
			return;
		}

		byte[] data = characteristic.getValue();
		// A null or empty value skips both branches but still reaches the syncCallback call at the
		// end.
		if ((data != null) && (data.length > 0)) {
			AppLog.info(ObandBleDevice.LOG_TAG,
					"readDeviceData:" + HexUtils.toHexString(data) + ",UUID:"
							+ characteristic.getUuid().toString());
			if (characteristic.getUuid().equals(
					UUID.fromString(ObandBleDevice.TIMER_CHARACTERISTIC_UUID))) {
				DebugLog.log("readDeviceData=UUID_TIMER_CHARACTERISTIC===="
						+ HexUtils.toHexString(data));
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				byte year = (byte) (calendar.get(Calendar.YEAR) - 2000);
				byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
				byte day = (byte) (calendar.get(Calendar.DATE));
				byte hour = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
				byte minute = (byte) (calendar.get(Calendar.MINUTE));
				// Compares year minus 2000, month (1-based), day, hour and minute, so data needs
				// at least five bytes. On a match the sport reminder is written at once. Otherwise
				// the phone's time is written, and the completion of that write also leads to the
				// sport reminder.
				if ((data[0] == year) && (data[1] == month)
						&& (data[2] == day) && (data[3] == hour)
						&& (data[4] == minute)) {
					device.writeSportReminder();
				} else {
					DebugLog.log("device time  is  not  equal  app time! write time  to Device");
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 to 6.
					int currentDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
					if (currentDay < 0) {
						currentDay = 0;
					}
					// Seven bytes: year-2000, month, day, hour, minute, second, weekday. Example:
					// 14:05:30 on a Monday gives hour 0x0E, minute 0x05, second 0x1E and weekday
					// 1.
					byte[] timerData = new byte[] {
							(byte) (cal.get(Calendar.YEAR) - 2000),
							(byte) (cal.get(Calendar.MONTH) + 1),
							(byte) (cal.get(Calendar.DATE)),
							(byte) (cal.get(Calendar.HOUR_OF_DAY)),
							(byte) cal.get(Calendar.MINUTE),
							(byte) cal.get(Calendar.SECOND),
							(byte) currentDay };
					DebugLog.log("writeCurrentTimeToDevice==="
							+ HexUtils.toHexString(timerData));

					device.writeDataToDevice(timerData,
							device.timerCharacteristic);
				}
			} else if (characteristic.getUuid().equals(
					UUID.fromString(ObandBleDevice.STEP_CHARACTERISTIC_UUID))) {
				DebugLog.log("readDeviceData=UUID_STEP_CHARACTERISTIC===="
						+ HexUtils.toHexString(data));
				// A record with month and day both zero marks the end of the stored data.
				if (0 == data[2] && 0 == data[3]) {
					DebugLog.log("0==data[2]&&0==data[3]=======");
					if (device.lastStepItem != null) {
						// Sleep records are built only when a step record arrived in this sync.
						// The connection is then closed before the callbacks are told.
						device.parseSleepData();
					}
					device.reset();
					if (device.getCallback() != null) {
						device.getCallback().onSyncFinished();
					}

					AppLog.info(ObandBleDevice.LOG_TAG,
							"year==month==0 sync finished.");
					// The end marker is no record: the session ends here.
					if (device.syncCallback != null) {
						device.syncCallback.onSyncResult(0, 0);
					}
					return;
				}
				// The header holds month, day, start hour and start minute at indexes 2 to 5;
				// index 6 is not read.
				byte month = data[2];
				byte day = data[3];
				int hour = data[4];
				int minute = data[5];
				int stepCount = 0;
				// from index 7 on, each byte holds one minute's steps (unsigned); summed per hour
				for (int j = 7; j < data.length; j++) {
					stepCount += data[j] & 0xFF;

					// The hourly total is emitted at minute 59 or at the last byte, and the next
					// hour starts at minute 0. Example: hour 8, minute 58, bytes 10 20 5: 10 is
					// added at minute 58, hour 8 is emitted with 30 at minute 59, and the last
					// byte emits hour 9 with 5.
					if (minute >= 59 || j == data.length - 1) {
						// Hours with no steps are not emitted.
						if (stepCount > 0) {
							// The year comes from the phone's current year. Month and day come
							// from the record, without zero padding.
							String date = new StringBuilder(String
									.valueOf(HexUtils.formatDate(new Date(),
											"yyyy"))).append("-").append(month)
									.append("-").append(day).toString();

							SportItem stepItem = new SportItem();
							stepItem.setItemDate(HexUtils.parseDate(date,
									"yyyy-MM-dd"));
							stepItem.setStepCount(stepCount);
							stepItem.setHour(hour);
							if (device.getUser() != null) {
								// Calories use the user's weight and steps times step distance,
								// both parsed from strings. A parse failure is logged and the item
								// is still sent without calories.
								try {
									stepItem.setCalorie(Float.toString(CalorieCalculator
											.calculateCalorie(Float
													.parseFloat(device.getUser()
															.getWeight()),
													(float) stepCount
															* Float.parseFloat(device
																	.getUser()
																	.getStepDistance()))));
								} catch (Exception e1) {
									Log.e(ObandBleDevice.LOG_TAG,
											e1.getLocalizedMessage(), e1);
								}
							}
							if (device.getCallback() != null) {
								device.getCallback().onStepItem(stepItem);
								DebugLog.log("stepItem.date=="
										+ HexUtils.formatDate(
												stepItem.getItemDate(),
												"yyyy-MM-dd"));
								DebugLog.log("stepItem.count=="
										+ stepItem.getStepCount());
								// Only the first item handed to a callback is kept, and only when
								// a callback exists.
								if (device.firstSync) {
									device.lastStepItem = stepItem;
									device.firstSync = false;
								}
							}

							AppLog.info(ObandBleDevice.LOG_TAG,
									"addStepItem,date:" + date + ",hour:"
											+ stepItem.getHour()
											+ ",stepCount:"
											+ stepItem.getStepCount());
						}

						hour++;
						minute = 0;
						stepCount = 0;
					} else {
						minute++;
					}

				}
				// This call is repeated after each parsed record; only the end marker skips it.
				DescriptorWriter.enableNotification(device.gatt,
						device.stepCharacteristic);
			}
		}
		// Runs after any successful read except the end marker, including the timer case.
		if (device.syncCallback != null) {
			device.syncCallback.onSyncResult(0, 0);
		}
	}

	/**
	 * status is only logged, and any completion moves the chain on.
	 */
	public final void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		AppLog.info(ObandBleDevice.LOG_TAG, "onCharacteristicWrite,status:"
				+ status);
		// SyncData order: broadcast mode, then timer, sport reminder, alarms (SPORT_NOTIFY), and
		// then step data. A write to any other UUID starts nothing.
		if (device.action.equals(ObandDevice.Action.SyncData)) {
			if (characteristic.getUuid().equals(
					UUID.fromString(ObandBleDevice.BROADCAST_CHARACTERISTIC_UUID))) {
				DebugLog.log("writeBLEBroadcastMode success then readCharacteristic");
				DescriptorWriter.enableNotification(device.gatt,
						device.timerCharacteristic);
			} else if (characteristic.getUuid().equals(
					UUID.fromString(ObandBleDevice.TIMER_CHARACTERISTIC_UUID))) {

				DebugLog.log("write ble Mode success then writeSportReminder");
				device.writeSportReminder();
			} else if (characteristic.getUuid().equals(
					UUID.fromString(ObandBleDevice.SPORT_REMINDER_UUID))) {

				DebugLog.log("write writeSportReminder success then writeAlarms");
				device.writeAlarms();
			} else if (characteristic.getUuid().equals(
					UUID.fromString(ObandBleDevice.SPORT_NOTIFY_UUID))) {

				DebugLog.log("write writeSportReminder success then start read sports data");
				DescriptorWriter.enableNotification(device.gatt,
						device.stepCharacteristic);
			}
		} else if (device.action.equals(ObandDevice.Action.Incall)) {
			// In Incall, the completion of any write ends the session.
			device.reset();
			if (device.getCallback() != null) {
				device.getCallback().onDisconnected();
			}
		} else if (device.action.equals(ObandDevice.Action.FindPhone)
				&& characteristic.getUuid().equals(
						UUID.fromString(ObandBleDevice.BROADCAST_CHARACTERISTIC_UUID))) {
			// Enables indication on the find-phone characteristic, whose changes
			// onCharacteristicChanged turns into the alarm sound.
			DescriptorWriter.enableIndication(device.gatt,
					device.findPhoneCharacteristic);
		}
	}

	public final void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		AppLog.info(ObandBleDevice.LOG_TAG,
				"onConnectionStateChange : status=" + status + ",  newState="
						+ newState);
		DebugLog.log("onConnectionStateChange : gatt=" + gatt + ",  newState="
				+ newState);
		// The handle from every event is stored, so device.gatt follows the object that reported
		// last.
		device.gatt = gatt;
		if (device.gatt == null) {
			AppLog.info(ObandBleDevice.LOG_TAG, "mBluetoothGatt is null.");
			if (device.getCallback() != null) {
				device.getCallback().onError("BluetoothGatt_error",
						"mBluetoothGatt is null.");
				device.getCallback().onDisconnected();
			}
			return;
		}
		if (newState == BluetoothProfile.STATE_CONNECTED) {

			AppLog.info(ObandBleDevice.LOG_TAG, "Connected to GATT server.");
			// The result of discoverServices() is only logged; the session continues in
			// onServicesDiscovered.
			AppLog.info(ObandBleDevice.LOG_TAG,
					"Attempting to start service discovery:"
							+ device.gatt.discoverServices());
			if (device.getCallback() != null) {
				device.getCallback();
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			device.gatt.close();
			device.gatt = null;
			if (device.getCallback() != null) {
				device.getCallback().onDisconnected();
			}
			AppLog.info(ObandBleDevice.LOG_TAG,
					"Disconnected from GATT server.");
			if (device.action.equals(ObandDevice.Action.SyncData)) {
				DeviceEvent event = new DeviceEvent();
				// Every SyncData session that disconnects posts event type 2.
				event.setType(2);
				EventBus.getDefault().post(event);
				AppLog.warn(ObandBleDevice.LOG_TAG,
						"Disconnected from GATT server.");
			}

		}
		// This check runs after the state branches, so a SyncData disconnect with a failing status
		// posts the type-2 event twice.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			if (device.action.equals(ObandDevice.Action.SyncData)) {
				DeviceEvent event = new DeviceEvent();
				event.setType(2);
				EventBus.getDefault().post(event);
				AppLog.warn(ObandBleDevice.LOG_TAG,
						"Disconnected from GATT server....");
			}
			return;
		}

	}

	/**
	 * These overrides only forward to the base class, whose methods are empty.
	 */
	public final void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	public final void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
	}

	public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		super.onReliableWriteCompleted(gatt, status);
	}

	public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		try {
			// Waits 50 ms on the callback thread before it reads the services.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppLog.info(ObandBleDevice.LOG_TAG,
				"onServicesDiscovered :  status=" + status);
		DebugLog.log("onServicesDiscovered :  status=" + status);
		// Services are listed only on success and only into the log; the lookups below run for any
		// status.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (gatt.getServices() == null) {
				return;
			}
			for (BluetoothGattService service : gatt.getServices()) {
				AppLog.info(ObandBleDevice.LOG_TAG,
						"found service:" + service.getUuid());
				if (service.getCharacteristics() == null) {
					continue;
				}
				for (BluetoothGattCharacteristic characteristic : service
						.getCharacteristics()) {
					AppLog.info(ObandBleDevice.LOG_TAG, "characteristic:"
							+ characteristic.getUuid());
				}

			}
		}
		BluetoothGattService service = device.gatt.getService(UUID
				.fromString(ObandBleDevice.SERVICE_UUID));
		// A missing service or timer characteristic resets the device. Any later missing
		// characteristic only reports an error and leaves the connection open.
		if (service == null) {
			if (device.getCallback() != null) {
				device.getCallback().onError(
						"SERVICE_NOT_FOUND",
						new StringBuilder(
								String.valueOf(ObandBleDevice.SERVICE_UUID))
								.append(" service not found.").toString());
			}
			device.reset();
			return;
		}

		// Lookups run in a fixed order and stop at the first one missing, so later fields keep
		// their earlier values.
		device.timerCharacteristic = service.getCharacteristic(UUID
				.fromString(ObandBleDevice.TIMER_CHARACTERISTIC_UUID));
		if (device.timerCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"CHRACTERISTIC_NOT_FOUND",
								new StringBuilder(
										String.valueOf(ObandBleDevice.TIMER_CHARACTERISTIC_UUID))
										.append(" characteristic  not found.")
										.toString());
			}
			device.reset();
			return;
		}

		device.stepCharacteristic = service.getCharacteristic(UUID
				.fromString(ObandBleDevice.STEP_CHARACTERISTIC_UUID));
		if (device.stepCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"CHRACTERISTIC_NOT_FOUND",
								new StringBuilder(
										String.valueOf(ObandBleDevice.STEP_CHARACTERISTIC_UUID))
										.append(" characteristic  not found.")
										.toString());
			}
			return;
		}
		device.broadcastCharacteristic = service.getCharacteristic(UUID
				.fromString(ObandBleDevice.BROADCAST_CHARACTERISTIC_UUID));
		if (device.broadcastCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"CHRACTERISTIC_NOT_FOUND",
								new StringBuilder(
										String.valueOf(ObandBleDevice.BROADCAST_CHARACTERISTIC_UUID))
										.append(" characteristic  not found.")
										.toString());
			}
			return;
		}

		device.incallCharacteristic = service.getCharacteristic(UUID
				.fromString(ObandBleDevice.INCALL_CHARACTERISTIC_UUID));
		if (device.incallCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"CHRACTERISTIC_NOT_FOUND",
								new StringBuilder(
										String.valueOf(ObandBleDevice.INCALL_CHARACTERISTIC_UUID))
										.append(" characteristic  not found.")
										.toString());
			}
			return;
		}
		device.sportReminderCharacteristic = service.getCharacteristic(UUID
				.fromString(ObandBleDevice.SPORT_REMINDER_UUID));
		if (device.sportReminderCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"CHRACTERISTIC_NOT_FOUND",
								new StringBuilder(
										String.valueOf(ObandBleDevice.SPORT_REMINDER_UUID))
										.append(" characteristic  not found.")
										.toString());
			}
			return;
		}

		// The alarm characteristic is the one with SPORT_NOTIFY_UUID.
		device.alarmCharacteristic = service.getCharacteristic(UUID
				.fromString(ObandBleDevice.SPORT_NOTIFY_UUID));
		if (device.alarmCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"CHRACTERISTIC_NOT_FOUND",
								new StringBuilder(
										String.valueOf(ObandBleDevice.SPORT_NOTIFY_UUID))
										.append(" characteristic  not found.")
										.toString());
			}
			return;
		}

		device.findPhoneCharacteristic = service.getCharacteristic(UUID
				.fromString(ObandBleDevice.FIND_PHONE_UUID));
		if (device.findPhoneCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback().onError(
						"CHRACTERISTIC_NOT_FOUND",
						new StringBuilder(
								String.valueOf(ObandBleDevice.FIND_PHONE_UUID))
								.append(" characteristic  not found.")
								.toString());
			}
			return;
		}

		// SyncData and FindPhone both start with the broadcast mode write, whose bits differ by
		// action, while Incall starts with the reminder. Any other action writes nothing.
		if (device.action.equals(ObandDevice.Action.SyncData)) {
			device.writeBroadcastMode();
		} else if (device.action.equals(ObandDevice.Action.Incall)) {
			device.writeIncallReminder();
		} else if (device.action.equals(ObandDevice.Action.FindPhone)) {
			device.writeBroadcastMode();
		}

	}
}
