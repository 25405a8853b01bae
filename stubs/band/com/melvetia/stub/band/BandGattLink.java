/*
 * Part of the band stand-in (see SimulatedBand): sits between the shadow GATT client and
 * the app's callback, hands each chunk the app writes to the band and passes every event on.
 */
package com.melvetia.stub.band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

final class BandGattLink extends BluetoothGattCallback {
	final SimulatedBand band;
	private final BluetoothGattCallback app;

	BandGattLink(SimulatedBand band, BluetoothGattCallback app) {
		this.band = band;
		this.app = app;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		band.connected = newState == BluetoothProfile.STATE_CONNECTED;
		app.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		app.onServicesDiscovered(gatt, status);
		band.servicesDiscovered(gatt);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (band.protocol != null) {
			band.protocol.descriptorWritten(descriptor);
		}
		app.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
		byte[] chunk = c.getValue();
		if (band.dfu) {
			// the bootloader takes the write before the app hears it is done (the app writes on)
			band.dfuWrite(c.getUuid(), chunk);
		} else if (band.protocol != null) {
			band.protocol.written(c.getUuid(), chunk);
		}
		app.onCharacteristicWrite(gatt, c, status);
		if (SimulatedBand.WRITE.equals(c.getUuid())) {
			band.receive(chunk);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
		if (band.protocol != null) {
			band.protocol.read(c); // an Oband or Fiiband answers the read from its state
		}
		app.onCharacteristicRead(gatt, c, status);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
		app.onCharacteristicChanged(gatt, c);
	}
}
