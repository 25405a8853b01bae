/*
 * Part of the band stand-in (see SimulatedBand): takes the app's connectGatt to the band,
 * lets the band offer its services and reports the link up on the main looper.
 */
package com.melvetia.stub.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

final class BandConnector implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor, Runnable {
	final SimulatedBand band;
	private BluetoothGatt gatt;

	BandConnector(SimulatedBand band) {
		this.band = band;
	}

	@Override
	public void onNewGattConnection(BluetoothGatt newGatt) {
		band.accept(newGatt);
		gatt = newGatt;
		new Handler(Looper.getMainLooper()).post(this);
	}

	@Override
	public void run() {
		shadowOf(gatt).notifyConnection(band.address);
	}
}
