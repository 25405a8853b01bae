/*
 * Part of the band stand-in (see SimulatedBand): the GATT protocol of a band that does not speak
 * the O2/T3 frames, chosen by the name it advertises as the app's DeviceSyncActivity chooses its
 * driver: "Oband" (ObandProtocol), and any name but "Aurora O2", "T3", "T2", "M2" and "DfuTarg"
 * (FiibandProtocol).
 */
package com.melvetia.stub.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public abstract class BandProtocol {
	final SimulatedBand band;
	BluetoothGatt gatt;
	BluetoothGattCallback app;

	BandProtocol(SimulatedBand band) {
		this.band = band;
	}

	static BandProtocol forName(SimulatedBand band, String name) {
		if ("Oband".equals(name)) {
			return new ObandProtocol(band);
		}
		if (Arrays.asList("Aurora O2", "T3", "T2", "M2", "DfuTarg").contains(name)) {
			return null;
		}
		return new FiibandProtocol(band);
	}

	/** A new link: offers the band's service (the caller has put its link before the app). */
	final void accept(BluetoothGatt newGatt, BluetoothGattCallback newApp) {
		gatt = newGatt;
		app = newApp;
		BluetoothGattService service = offer();
		shadowOf(newGatt).addDiscoverableService(service);
		for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
			if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
				shadowOf(newGatt).allowCharacteristicNotification(c);
			}
		}
	}

	/** The service this band offers on a new link. */
	abstract BluetoothGattService offer();

	/** The app reads c: the band puts its answer in. */
	abstract void read(BluetoothGattCharacteristic c);

	/** The app wrote value to the characteristic uuid. */
	abstract void written(UUID uuid, byte[] value);

	/** The app turned notifications of c on or off. */
	abstract void subscribed(BluetoothGattCharacteristic c, boolean on);

	@SuppressWarnings("deprecation")
	final void descriptorWritten(BluetoothGattDescriptor descriptor) {
		subscribed(descriptor.getCharacteristic(), descriptor.getValue() != null && descriptor.getValue().length > 0
				&& descriptor.getValue()[0] != 0);
	}

	@SuppressWarnings("deprecation")
	final void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
		if (app != null && band.connected) {
			c.setValue(value);
			app.onCharacteristicChanged(gatt, c);
		}
	}

	static UUID uuid(String short16) {
		return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
	}

	/** A characteristic; readable ones hold a value (the shadow answers no read of null). */
	@SuppressWarnings("deprecation")
	static BluetoothGattCharacteristic add(BluetoothGattService service, String short16, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(short16), properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(SimulatedBand.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
			c.setValue(new byte[0]);
		}
		service.addCharacteristic(c);
		return c;
	}

	/** The band's clock time as the Calendar fields year, month (1-12), day, hour, minute, second. */
	static Calendar clock(int[] time) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		if (time == null) {
			c.set(2000, 0, 1);
		} else {
			c.set(time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
		}
		return c;
	}

	static int[] fields(Calendar c) {
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
	}

	/** Steps of a quarter hour spread over its 15 minutes. */
	static int stepsInMinute(int steps, int minute) {
		return steps / 15 + (minute < steps % 15 ? 1 : 0);
	}
}
