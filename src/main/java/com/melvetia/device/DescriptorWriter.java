package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * Turns on notification or indication of a characteristic through its 0x2902 descriptor, and
 * starts reads. A characteristic without that descriptor is left alone, so no
 * onDescriptorWrite follows for it.
 */
final class DescriptorWriter {
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private DescriptorWriter() {
	}

	static void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		writeCccd(gatt, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	static void enableIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		writeCccd(gatt, characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
	}

	@SuppressWarnings("deprecation")
	private static void writeCccd(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
		if (gatt == null || characteristic == null || characteristic.getDescriptor(CCCD) == null) {
			return;
		}
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
		descriptor.setValue(value);
		gatt.writeDescriptor(descriptor);
	}

	static void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (gatt != null && characteristic != null) {
			gatt.readCharacteristic(characteristic);
		}
	}
}
