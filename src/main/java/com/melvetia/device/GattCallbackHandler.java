/*
 * Receives the GATT callbacks for ObandBleDevice2 and drives its connect and sync sequence. A
 * connection starts service discovery. Discovery stores the service's seven characteristics in
 * ObandBleDevice2's static fields and, for a SyncData action, writes the broadcast mode. During
 * SyncData each finished write starts the next step: read the timer, write the sport reminder,
 * write the alarms, then enable find-phone notifications. A descriptor write starts the step
 * reads, which readDeviceData parses. Every characteristic write completion also pops the shared
 * CommandQueue and wakes a waiter, and a disconnect or failed discovery resets the device and
 * posts DeviceEvent type 2.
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

import com.melvetia.context.AppLog;
import com.melvetia.event.DeviceEvent;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

final class GattCallbackHandler extends BluetoothGattCallback {
	/**
	 * The owning device. These callbacks read and replace its soundPool, syncCallback and
	 * callback, and its static GATT fields.
	 */
	final ObandBleDevice2 device;

	GattCallbackHandler(final ObandBleDevice2 parent) {
		device = parent;
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Only find-phone notifications ring. Any earlier SoundPool is released first, so at most
		// one pool is held at a time.
		if (characteristic.getUuid().equals(UUID.fromString(device.findPhoneCharUuid))) {
			if(device.soundPool != null){
				device.soundPool.release();
				device.soundPool = null;
			}
			
			AppLog.debug("jason_log", "find phone:" + HexUtils.toHexString(characteristic.getValue()));
			// 播放铃声
			device.soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
			device.soundPool.load(device.context, R.raw.alarmsound, 1);
			device.soundPool.setOnLoadCompleteListener(new SoundLoadListener2(device));

		}
		

		AppLog.info(ObandBleDevice2.TAG, "onCharacteristicChanged" + HexUtils.toHexString(characteristic.getValue()));
	}

	@Override
	public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		AppLog.info(ObandBleDevice2.TAG, "onCharacteristicRead,status:" + status);
		// Only successful reads are parsed. onProgress(0, 0) is sent before each one, so the day's
		// total is saved from the items stored so far before the end marker's read posts event 4.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (device.syncCallback != null) {
				device.syncCallback.onProgress(0, 0);
			}
			// readDeviceData branches on the characteristic UUID: timer reads check the device
			// clock, and step reads parse a record and request the next one.
			device.readDeviceData(characteristic); // Now call method to read
		}
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		AppLog.info(ObandBleDevice2.TAG, "onCharacteristicWrite,status:"
				+ status + "action:"
				+ (device.currentDevice != null ? device.currentDevice.getAction() : null));
		// During SyncData the UUID just written picks the next step. A write to a characteristic
		// not listed here does not advance the chain.
		if ((device.currentDevice != null) && (device.currentDevice.getAction() != null)
				&& device.currentDevice.getAction().equals(ObandDevice.Action.SyncData)) { // 同步数据
			if (characteristic.getUuid().equals(UUID.fromString(ObandBleDevice2.broadcastCharUuid))) {
				DebugLog.log("writeBLEBroadcastMode success then readCharacteristic");
				// Broadcast mode is written, so the device clock is read next. readDeviceData then
				// either writes the current time, which lands in the timer branch below, or writes
				// the sport reminder directly.
				DescriptorWriter.readCharacteristic(device.bluetoothGatt, ObandBleDevice2.timerCharacteristic);
				AppLog.debug("jason_log", "on chracteristicwrite read for timer");
			} else if (characteristic.getUuid().equals(UUID.fromString(ObandBleDevice2.timerCharUuid))) {
				DebugLog.log("write ble Mode success then writeSportReminder");
				ObandBleDevice2.writeSportReminder();
				AppLog.debug("jason_log", "on chracteristicwrite write sportreminder");
			} else if (characteristic.getUuid().equals(UUID.fromString(ObandBleDevice2.sportReminderCharUuid))) {
				DebugLog.log("write writeSportReminder success then writeAlarms");
				ObandBleDevice2.writeAlarms();
				AppLog.debug("jason_log", "on chracteristicwrite write alarms");
			} else if (characteristic.getUuid().equals(UUID.fromString(ObandBleDevice2.alarmsCharUuid))) {
				// This is the last step of the chain, and no further characteristic write follows
				// it here. The step reads start from onDescriptorWrite.
				DescriptorWriter.enableNotification(device.bluetoothGatt, ObandBleDevice2.findPhoneCharacteristic);
				DebugLog.log("write writeSportReminder success then start read sports data");
			}
		} else if ((device.currentDevice != null) && (device.currentDevice.getAction() != null)
				&& device.currentDevice.getAction().equals(ObandDevice.Action.Incall)) {
			// For an Incall action, any finished write reports a disconnect to the callback.
			if (device.getCallback() != null) {
				device.getCallback().onDisconnected();
			}
		}

		// This runs after every write, whatever the action or status, including failed writes. The
		// head request is dropped and one thread waiting on the queue is woken. It runs under the
		// queue's lock because notify needs that monitor.
		synchronized (CommandQueue.getInstance().requestQueue) {
			AppLog.debug("jason_log", "notity all");
			CommandQueue.getInstance().requestQueue.poll(); // Step 1
			CommandQueue.getInstance().requestQueue.notify(); // Step 2
		}
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		AppLog.info(ObandBleDevice2.TAG, "onConnectionStateChange : status=" + status
				+ ",  newState=" + newState);

		DebugLog.log("onConnectionStateChange : gatt=" + gatt
				+ ",  newState=" + newState);
		// The callback's gatt is stored as the shared handle before branching, so the later reads
		// and writes use it.
		ObandBleDevice2.bluetoothGatt = gatt;
		// A null gatt is handled like a failed connection: DeviceEvent type 2 is posted, then
		// onError and onDisconnected are called.
		if (ObandBleDevice2.bluetoothGatt == null) {
			DeviceEvent event = new DeviceEvent();
			event.setType(2);
			EventBus.getDefault().post(event);
			
			AppLog.info(ObandBleDevice2.TAG, "mBluetoothGatt is null.");
			if (device.getCallback() != null) {
				device.getCallback().onError("BluetoothGatt_error", "mBluetoothGatt is null.");
				device.getCallback().onDisconnected();
			}
		} else if (newState == BluetoothProfile.STATE_CONNECTED) {
			DeviceEvent event = new DeviceEvent();
			event.setType(27);
			EventBus.getDefault().post(event);
			AppLog.info(ObandBleDevice2.TAG, "Connected to GATT server.");
			// discoverServices only starts discovery. Its result arrives in onServicesDiscovered.
			AppLog.info(ObandBleDevice2.TAG, "Attempting to start service discovery:"
					+ ObandBleDevice2.bluetoothGatt.discoverServices());
			if (device.getCallback() != null) {
				device.getCallback();
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// reset closes the gatt and clears the current device and pending commands before the
			// callback hears of the disconnect. Two events follow it, types 2 and 26.
			device.reset();

			if (device.getCallback() != null) {
				device.getCallback().onDisconnected();
			}

			DeviceEvent deviceEvent = new DeviceEvent();
			deviceEvent.setType(2);
			EventBus.getDefault().post(deviceEvent);
			AppLog.debug(ObandBleDevice2.TAG, "Disconnected from GATT server.");
			final DeviceEvent event = new DeviceEvent();
			event.setType(26);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		// Any descriptor write completion, whatever its status, starts reading the step
		// characteristic. Each read then comes back through onCharacteristicRead.
		DescriptorWriter.readCharacteristic(device.bluetoothGatt, ObandBleDevice2.stepCharacteristic);
		AppLog.debug("jason_log", "on chracteristicwrite read for step");
	}

	@Override
	public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	@Override
	public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		super.onReliableWriteCompleted(gatt, status);
	}

	@Override
	public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		AppLog.info(ObandBleDevice2.TAG, "onServicesDiscovered :  status="
				+ status);
		DebugLog.log("onServicesDiscovered :  status=" + status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// When getServices returns null, nothing is looked up and no callback fires.
			if (gatt.getServices() != null) {
				// Print out the services and their respective characteristics
				for (final BluetoothGattService gattService : gatt.getServices()) {
					AppLog.info(ObandBleDevice2.TAG, "found service:" + gattService.getUuid());
					if (gattService.getCharacteristics() != null) {
						for (final BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
							AppLog.info(ObandBleDevice2.TAG, "characteristic:" + gattCharacteristic.getUuid());
						}
					}
				}
				// Find a certain characteristic
				// step 1:Get the service
				final BluetoothGattService gattService = device.bluetoothGatt
						.getService(UUID.fromString(ObandBleDevice2.serviceUuid));
				// The lookups stop at the first missing service or characteristic, with one
				// onError call and no sync. Characteristics found before it stay stored in the
				// static fields.
				if (gattService == null) {
					if (device.getCallback() != null) {
						device.getCallback().onError("SERVICE_NOT_FOUND",
								ObandBleDevice2.serviceUuid + " service not found.");
					}
					return;
				}
				// step 2: Get the characterization corresponding to currentTime
				// This characteristic  enables synch timing
				ObandBleDevice2.timerCharacteristic = gattService.getCharacteristic(
						UUID.fromString(ObandBleDevice2.timerCharUuid));

				if (ObandBleDevice2.timerCharacteristic == null) {
					if (device.getCallback() != null) {
						device.getCallback().onError("CHRACTERISTIC_NOT_FOUND",
								ObandBleDevice2.timerCharUuid + " characteristic  not found.");
					}
					return;
				}

				ObandBleDevice2.stepCharacteristic = gattService.getCharacteristic(
						UUID.fromString(ObandBleDevice2.stepCharUuid));
				if (ObandBleDevice2.stepCharacteristic == null) {
					if (device.getCallback() != null) {
						device.getCallback().onError("CHRACTERISTIC_NOT_FOUND",
								ObandBleDevice2.stepCharUuid + " characteristic  not found.");
					}
					return;
				}

				ObandBleDevice2.broadcastCharacteristic = gattService.getCharacteristic(
						UUID.fromString(ObandBleDevice2.broadcastCharUuid));
				if (ObandBleDevice2.broadcastCharacteristic == null) {
					if (device.getCallback() != null) {
						device.getCallback().onError("CHRACTERISTIC_NOT_FOUND",
								ObandBleDevice2.broadcastCharUuid + " characteristic  not found.");
					}
					return;
				}

				ObandBleDevice2.incallCharacteristic = gattService.getCharacteristic(
						UUID.fromString(ObandBleDevice2.incallCharUuid));
				if (ObandBleDevice2.incallCharacteristic == null) {
					if (device.getCallback() != null) {
						device.getCallback().onError("CHRACTERISTIC_NOT_FOUND",
								ObandBleDevice2.incallCharUuid + " characteristic  not found.");
					}
					return;
				}

				ObandBleDevice2.sportReminderCharacteristic = gattService.getCharacteristic(
						UUID.fromString(ObandBleDevice2.sportReminderCharUuid));
				if (ObandBleDevice2.sportReminderCharacteristic == null) {
					if (device.getCallback() != null) {
						device.getCallback().onError("CHRACTERISTIC_NOT_FOUND",
								ObandBleDevice2.sportReminderCharUuid + " characteristic  not found.");
					}
					return;
				}

				ObandBleDevice2.alarmsCharacteristic = gattService.getCharacteristic(
						UUID.fromString(ObandBleDevice2.alarmsCharUuid));
				if (ObandBleDevice2.alarmsCharacteristic == null) {
					if (device.getCallback() != null) {
						device.getCallback().onError("CHRACTERISTIC_NOT_FOUND",
								ObandBleDevice2.alarmsCharUuid + " characteristic  not found.");
					}
					return;
				}

				ObandBleDevice2.findPhoneCharacteristic = gattService.getCharacteristic(
						UUID.fromString(ObandBleDevice2.findPhoneCharUuid));
				if (ObandBleDevice2.findPhoneCharacteristic == null) {
					if (device.getCallback() != null) {
						device.getCallback().onError("CHRACTERISTIC_NOT_FOUND",
								ObandBleDevice2.findPhoneCharUuid + " characteristic  not found.");
					}
					return;
				}

				// step 3: write the broadcast mode to start syncing
				if ((ObandBleDevice2.currentDevice != null) && (ObandBleDevice2.currentDevice.getAction() != null)
						&& ObandBleDevice2.currentDevice.getAction().equals(ObandDevice.Action.SyncData)) {
					// Other actions stop here, with the characteristics stored and nothing
					// written.
					ObandBleDevice2.writeBroadcastMode();
				}
			}
		} else {
			// Failed discovery tells the callback first, then resets the device and posts
			// DeviceEvent type 2.
			if (device.getCallback() != null) {
				device.getCallback().onDisconnected();
			}
			device.reset();
			DeviceEvent deviceEvent = new DeviceEvent();
			deviceEvent.setType(2);
			EventBus.getDefault().post(deviceEvent);
		}
	}

}
