/*
 * Drives the DFU upload from GATT events: connecting leads to service discovery, then
 * control-point notifications are turned on, the version is read if present, and the listener
 * hears the stream is ready. After that, write confirmations pace the upload and notifications
 * carry the band's answers to OtaManager.onResponse.
 */
package com.melvetia.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/** The DFU link's GATT events, handed to the OtaManager. */
final class OtaGattCallback extends BluetoothGattCallback {
	/**
	 * The standard Client Characteristic Configuration descriptor, written to turn on
	 * notifications.
	 */
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	final OtaManager manager;

	OtaGattCallback(OtaManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			gatt.discoverServices();
		} else if (gatt == manager.gatt) {
			manager.onLinkLost(status);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothGattService service = gatt.getService(OtaManager.SERVICE);
		if (service == null) {
			manager.listener.onUpgradeCancelled();
			return;
		}
		manager.control = service.getCharacteristic(OtaManager.CONTROL);
		manager.packet = service.getCharacteristic(OtaManager.PACKET);
		// Notifications need both the local switch and the descriptor write on the band.
		gatt.setCharacteristicNotification(manager.control, true);
		BluetoothGattDescriptor cccd = manager.control.getDescriptor(CCCD);
		cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(cccd);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		BluetoothGattCharacteristic version = gatt.getService(OtaManager.SERVICE).getCharacteristic(OtaManager.VERSION);
		// Without a version characteristic, or if the read cannot start, the stream is declared
		// ready at once.
		if (version == null || !gatt.readCharacteristic(version)) {
			manager.listener.onStreamReady();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] bytes = characteristic.getValue();
		// Little-endian: bytes 0x05, 0x01 give 0x0105, reported as "1.5"; fewer than two bytes
		// give "0.0".
		int value = bytes != null && bytes.length >= 2 ? (bytes[1] & 0xFF) << 8 | (bytes[0] & 0xFF) : 0;
		manager.listener.onVersionRead((value >> 8) + "." + (value & 0xFF), value);
		manager.listener.onStreamReady();
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Each confirmed packet write sends the next one; the size packet's confirmation also
		// lands here, but sendNext returns while streaming is still false.
		if (OtaManager.PACKET.equals(characteristic.getUuid())) {
			manager.sendNext();
		} else if (manager.lastOp == OtaManager.START) {
			manager.sendImageSize();
		} else if (manager.lastOp == OtaManager.RECEIVE) {
			manager.streaming = true;
			manager.sendNext();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		manager.onResponse(characteristic.getValue());
	}
}
