/*
 * Receives the Android GATT callbacks for the band and drives connection setup: a connect starts
 * service discovery, and discovery finds the fc00 service with its fc21 write and fc20 data
 * characteristics, enables fc20 notifications, then issues one read. Successful reads and every
 * notification go to FiibandGattDevice.readDeviceData. Link changes set device.connected, post a
 * DeviceEvent on the EventBus and, when the link is down, go through handleDisconnect. The
 * BluetoothGatt and the data characteristic live in FiibandGattDevice's static fields, shared with
 * its write path.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvetia.context.AppLog;
import com.melvetia.event.DeviceEvent;
import com.melvetia.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.UUID;

final class DeviceGattCallback extends BluetoothGattCallback {

	/**
	 * The device whose connected flag, write characteristic and sequence number this callback
	 * sets.
	 */
	final FiibandGattDevice device;

	DeviceGattCallback(FiibandGattDevice device) {
		super();
		this.device = device;
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// Each notification carries one band packet, decoded by the same path as reads.
		device.readDeviceData(characteristic);
	}

	@Override
	public final void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// Failed reads are dropped without a retry.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			device.readDeviceData(characteristic);
		}
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		Log.d(FiibandGattDevice.logTag, "onCharacteristicWrite,status:" + status);
		super.onCharacteristicWrite(gatt, characteristic, status);
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		Log.d(FiibandGattDevice.logTag, "onConnectionStateChange : status="
				+ status + ",  newState=" + newState);
		// Every state change replaces the shared connection, so later discovery and writes use the
		// gatt of the latest event.
		FiibandGattDevice.gatt = gatt;
		if (FiibandGattDevice.gatt == null) {
			DeviceEvent event = new DeviceEvent();
			event.setType(26);
			EventBus.getDefault().post(event);
			device.connected = false;
			device.handleDisconnect();
		}
		// A connect posts event type 27; each link-down path below posts type 26.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			device.connected = true;
			DeviceEvent event = new DeviceEvent();
			event.setType(27);
			EventBus.getDefault().post(event);
			AppLog.debug(FiibandGattDevice.logTag, "Connected to GATT server.");
			try {
				// Pauses 50 ms on the callback thread before starting discovery.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The discovery result arrives in onServicesDiscovered.
			FiibandGattDevice.gatt.discoverServices();
			if (device.getCallback() != null) {
				device.getCallback();
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// For status 257, the device stays marked connected and ReconnectRunnable hands off to
			// handleDisconnect after 5 s.
			if (status == BluetoothGatt.GATT_FAILURE) {
				device.connected = true;
				DeviceEvent event = new DeviceEvent();
				event.setType(3);
				EventBus.getDefault().post(event);
				// The handler runs on the main looper, so the delayed hand-off runs on the main
				// thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new ReconnectRunnable(this, handler), 5000);
			} else {
				// Any other disconnect status marks the link down at once.
				device.connected = false;
				DeviceEvent event = new DeviceEvent();
				event.setType(26);
				EventBus.getDefault().post(event);
				device.handleDisconnect();
			}
		}
		// A non-zero status on any other state change also marks the link down; a disconnect was
		// handled above.
		if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
			// For example, a connected state with a non-zero status first runs the connect branch
			// above, then this block marks the link down again.
			device.connected = false;
			DeviceEvent event = new DeviceEvent();
			event.setType(26);
			EventBus.getDefault().post(event);
			device.handleDisconnect();
		}
	}

	@Override
	public final void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		// The initial read waits for the descriptor write: the stack takes one operation at a time.
		FiibandGattDevice.gatt.readCharacteristic(FiibandGattDevice.dataCharacteristic);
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
		Log.d(FiibandGattDevice.logTag, "onServicesDiscovered :  status=" + status);
		DebugLog.log("onServicesDiscovered.");
		// The service listing is only logged, and only on success; the lookup below runs whatever
		// the status.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (gatt.getServices() == null)
				return;
			for (BluetoothGattService gattService : gatt.getServices()) {

				Log.d(FiibandGattDevice.logTag,
						"found service:" + gattService.getUuid());
				if (gattService.getCharacteristics() == null)
					continue;
				for (BluetoothGattCharacteristic gattCharac : gattService
						.getCharacteristics()) {
					Log.d(FiibandGattDevice.logTag,
							"characteristic:" + gattCharac.getUuid());
				}
			}
		}

		// A missing service or characteristic is reported once through onError and setup stops
		// there, leaving notifications off.
		BluetoothGattService fc00Service = FiibandGattDevice.gatt
				.getService(UUID
						.fromString("0000fc00-0000-1000-8000-00805f9b34fb"));
		if (fc00Service == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"SERVICE_NOT_FOUND",
								"0000fc00-0000-1000-8000-00805f9b34fb service not found.");
			}
			return;
		}
		// The write characteristic is kept per instance, while the data characteristic goes into
		// the static field.
		device.writeCharacteristic = fc00Service
				.getCharacteristic(UUID
						.fromString("0000fc21-0000-1000-8000-00805f9b34fb"));

		if (device.writeCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"CHARACTERISTIC_NOT_FOUND",
								"0000fc21-0000-1000-8000-00805f9b34fb characteristic not found.");
			}
			return;
		}

		FiibandGattDevice.dataCharacteristic = fc00Service
				.getCharacteristic(UUID
						.fromString("0000fc20-0000-1000-8000-00805f9b34fb"));
		if (FiibandGattDevice.dataCharacteristic == null) {
			if (device.getCallback() != null) {
				device.getCallback()
						.onError(
								"CHARACTERISTIC_NOT_FOUND",
								"0000fc20-0000-1000-8000-00805f9b34fb characteristic not found.");
			}
			return;
		}
		// Restarts the expected sequence number so the first data packet after setup must carry 0.
		device.sequenceNumber = 0;

		// Enables notifications locally; the write to the standard 2902 client configuration
		// descriptor turns them on at the band.
		FiibandGattDevice.gatt.setCharacteristicNotification(FiibandGattDevice.dataCharacteristic, true);
		BluetoothGattDescriptor clientConfig = FiibandGattDevice.dataCharacteristic
				.getDescriptor(UUID
						.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if (clientConfig != null) {
			clientConfig
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			FiibandGattDevice.gatt.writeDescriptor(clientConfig);
		} else {
			// The initial read (after the descriptor write when there is one) comes back through
			// onCharacteristicRead into readDeviceData, the same path as notifications.
			FiibandGattDevice.gatt.readCharacteristic(FiibandGattDevice.dataCharacteristic);
		}

	}

}
