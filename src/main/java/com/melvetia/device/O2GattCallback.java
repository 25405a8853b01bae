/*
 * Drives the main GattDevice link. Connection changes set device.connected, post DeviceEvents and
 * call onDisconnected when the link is lost; a connect starts discovery, which records the version
 * and battery characteristic UUIDs in static GattDevice fields, looks up four characteristics and
 * subscribes to two. A successful descriptor write then calls onConnected. Write results advance
 * the shared CommandQueue byte queue, and notifications reach callbackHandler tagged with
 * pendingIndex.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvetia.context.AppLog;
import com.melvetia.event.DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

final class O2GattCallback extends BluetoothGattCallback {
	final GattDevice device;

	O2GattCallback(GattDevice device) {
		this.device = device;
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Only the notify characteristic is forwarded; msg.what carries pendingIndex as it stands
		// when the value arrives, obj the raw bytes, and without a handler the value is dropped.
		if (characteristic.getUuid().equals(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"))) {
			byte[] data = characteristic.getValue();

			if (device.callbackHandler != null) {
				Message msg = device.callbackHandler.obtainMessage();
				msg.what = this.device.pendingIndex;
				msg.obj = data;
				device.callbackHandler.sendMessage(msg);
				DebugLog.log("data:" + HexUtils.toHexString(data));
			}
		}
	}

	@Override
	public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (device.batteryCharacteristic.getUuid() == characteristic.getUuid()) {
			byte[] value = characteristic.getValue();
			if (value != null && value.length > 0) {
				SyncEvent event = new SyncEvent();
				event.setType(13);
				// value[0] + "" renders the signed byte as decimal text, so 0x64 gives 100 and
				// 0xC8 gives -56; the same number is posted as a type 13 SyncEvent and a type 29
				// DeviceEvent.
				event.setValue(Integer.parseInt(value[0] + ""));
				EventBus.getDefault().post(event);
				DeviceEvent eventDevice = new DeviceEvent();
				eventDevice.setType(29);
				eventDevice.setValue(Integer.parseInt(value[0] + ""));
				EventBus.getDefault().post(eventDevice);
			}
		} else if (device.versionCharacteristic.getUuid() == characteristic.getUuid()) {
			byte[] value = characteristic.getValue();
			// Decoded with the platform default charset and stored as-is under "hardware_version";
			// a failed read with no value stores nothing.
			if (value != null) {
				String hardwareInfos = new String(value);
				PrefUtils.putString(GattDevice.context, "hardware_version", hardwareInfos + "");
			}

			// Posted after every version read, whether or not a value came back.
			DeviceEvent event = new DeviceEvent();
			event.setType(28);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		AppLog.warn(GattDevice.logTag, "向设备发送数据：" + (status == BluetoothGatt.GATT_SUCCESS));
		if (status == BluetoothGatt.GATT_SUCCESS) {
			//成功步骤
			//1.清除队列
			//2.通知发生成功了
			synchronized (CommandQueue.getInstance().byteRequestQueue) {
				CommandQueue.getInstance().byteRequestQueue.poll();
				CommandQueue.getInstance().byteRequestQueue.notify();
			}
		} else {
			//失败步骤
			synchronized (CommandQueue.getInstance().byteRequestQueue) {
				CommandQueue.getInstance().byteRequestQueue.notify();
			}
		}
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		device.gatt = gatt;

		AppLog.debug(GattDevice.logTag, "onConnectionStateChange :  status=" + status + " newState=" + newState);
		// A null handle is handled as a failed connect: type 26 event, connected false, then
		// onDisconnected.
		if (device.gatt == null) {
			// 连接失败, 断开.
			DeviceEvent event = new DeviceEvent();
			event.setType(26);
			EventBus.getDefault().post(event);
			device.connected = false;
			device.onDisconnected();
		} else {

			if (newState == BluetoothGatt.STATE_CONNECTED) {
				// connected is set before the 50 ms pause, and the type 27 event is posted before
				// discovery starts.
				device.connected = true;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				DeviceEvent event = new DeviceEvent();
				event.setType(27);
				EventBus.getDefault().post(event);
				device.gatt.discoverServices();
				if (device.getCallback() != null) {
					device.getCallback();
				}

			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {

				// On GATT_FAILURE connected stays true and a type 3 event is posted, with the
				// disconnect itself deferred 5000 ms to DisconnectTimeoutTask; any other status
				// disconnects at once with a type 26 event.
				if (status == BluetoothGatt.GATT_FAILURE) {
					device.connected = true;
					DeviceEvent event = new DeviceEvent();
					event.setType(3);
					EventBus.getDefault().post(event);

					// Handle the disconnect after five seconds
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new DisconnectTimeoutTask(this, handler), 5000);
				} else {
					device.connected = false;
					DeviceEvent event = new DeviceEvent();
					event.setType(26);
					EventBus.getDefault().post(event);
					device.onDisconnected();
				}
			} else if (status != BluetoothGatt.GATT_SUCCESS) {
				device.connected = false;
				DeviceEvent event = new DeviceEvent();
				event.setType(26);
				EventBus.getDefault().post(event);
				device.onDisconnected();

			}

		}
	}

	@Override
	public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		AppLog.info(GattDevice.logTag, "onDescriptorWrite : " + status);
		// Called for each descriptor write; each successful one during the InstructionIndicateOn
		// start calls onConnected.
		if (status == BluetoothGatt.GATT_SUCCESS && device.startType == ObandDevice.StartType.InstructionIndicateOn) {
			int uuid = this.device.pendingIndex;

			device.onConnected();
		}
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
		AppLog.debug(GattDevice.logTag, "onServicesDiscovered :  status=" + status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			for (BluetoothGattService gattService : gatt.getServices()
			) {
				if (!TextUtils.isEmpty(gattService.getUuid().toString())) {
					if (GattDevice.deviceInfoServiceUuid.toString().equals(gattService.getUuid().toString())) {
						if (gattService.getCharacteristics() != null && gattService.getCharacteristics().size() > 0) {
							for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
								String uuid = gattCharacteristic.getUuid().toString();
								if (!TextUtils.isEmpty(uuid)) {
									byte[] data = gattCharacteristic.getValue();

									if (data != null && data.length > 0) {
										float number = Float.parseFloat(new String(data));
									}
									// For example
									// "00002a26-0000-1000-8000-00805f9b34fb".split("-")[0] is
									// "00002a26", which contains "2a26".
									if (uuid.split("-")[0].contains("2a26")) {
										// Kept to look up versionCharacteristic below.
										GattDevice.versionCharUuid = uuid;
										AppLog.warn("jason_log", "UUID_FIRMWARE_VERSION:" + gattCharacteristic.getValue());
									}
								}
							}
						}

					} else if (GattDevice.batteryServiceUuid.toString().equals(gattService.getUuid().toString())) {
						if (gattService.getCharacteristics() != null && gattService.getCharacteristics().size() > 0) {
							for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
								String uuid = gattCharacteristic.getUuid().toString();
								if (!TextUtils.isEmpty(uuid)) {
									if (uuid.split("-")[0].contains("2a19")) {
										// Kept to look up batteryCharacteristic below.
										GattDevice.batteryCharUuid = uuid;
										AppLog.warn("jason_log", "UUID_FIRMWARE_VERSION:" + gattCharacteristic.getValue());
									}
								}
							}
						}
					}
				} else {
					AppLog.debug(GattDevice.logTag, "on servicefound connect error 111111111111111111");
					if (device.getCallback() != null) {
						device.getCallback().onError("SERVICE_NOT_FOUND", (GattDevice.serviceUuid + " service not found."));
					}
					return;
				}
			}
			// Second pass looks up characteristics by fixed UUIDs and by the stored static
			// strings; getService returns null for an absent service and UUID.fromString throws on
			// a null string, and any such exception ends in onDisconnected with no subscription
			// made.
			try {
				//主协议
				BluetoothGattService service = device.gatt.getService(UUID.fromString((GattDevice.serviceUuid)));
				device.commandCharacteristic = service.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
				device.enableCharacteristic = service.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));

				//硬件描述协议
				BluetoothGattService serviceHardware = device.gatt.getService(UUID.fromString(GattDevice.deviceInfoServiceUuid));
				device.versionCharacteristic = serviceHardware.getCharacteristic(UUID.fromString(GattDevice.versionCharUuid));

				//电池信息描述协议
				BluetoothGattService batteryService = device.gatt.getService(UUID.fromString(GattDevice.batteryServiceUuid));
				device.batteryCharacteristic = batteryService.getCharacteristic(UUID.fromString(GattDevice.batteryCharUuid));

				// The descriptor writes these start come back through onDescriptorWrite, which
				// calls onConnected.
				DescriptorWriter.enableIndication(gatt, device.commandCharacteristic);
				DescriptorWriter.enableNotification(gatt, device.enableCharacteristic);
			} catch (Exception e) {
				device.onDisconnected();
			}
		} else {
			// 发现服务失败，断连
			DeviceEvent event = new DeviceEvent();
			event.setType(2);
			EventBus.getDefault().post(event);
			device.connected = false;
			DeviceEvent disconnectEvent = new DeviceEvent();
			disconnectEvent.setType(26);
			EventBus.getDefault().post(disconnectEvent);
			device.onDisconnected();
		}
		AppLog.info(GattDevice.logTag, "on servicefound >>>>>>>>>>>>>");
	}
}
