/*
 * Part of the band stand-in (see SimulatedBand): an Oband, written from the app's ObandBleDevice2
 * and GattCallbackHandler. Service 0000fff0: fffa the mode byte (0x04 call alerts, 0x08 find
 * phone), fff1 the clock (read as yy MM dd HH mm, written as those and ss, weekday), fff3 the
 * sedentary reminder (on interval sH sM eH eM), fff5 four alarms (on H M repeat each), fff6 the
 * call alert, fffd find phone (notify), fff2 the step records (read): yy 00 MM dd HH 00 00 and
 * one byte of steps for each minute of that hour, an hour a read, taken out of the band as read;
 * yy 00 00 00 00 00 00 (month and day 0) marks the end.
 */
package com.melvetia.stub.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class ObandProtocol extends BandProtocol {
	private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
	private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;

	private BluetoothGattCharacteristic findPhone;
	private boolean findPhoneOn;
	private int mode = -1;
	private int[] reminder;
	/** per slot: on, hour, minute, repeat */
	private final List<int[]> alarms = new ArrayList<int[]>();

	ObandProtocol(SimulatedBand band) {
		super(band);
	}

	@Override
	BluetoothGattService offer() {
		BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		add(service, "fff1", READ | WRITE);
		add(service, "fff2", READ);
		add(service, "fff3", WRITE);
		add(service, "fff5", WRITE);
		add(service, "fff6", WRITE);
		add(service, "fffa", WRITE);
		findPhone = add(service, "fffd", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		findPhoneOn = false;
		return service;
	}

	@Override
	@SuppressWarnings("deprecation")
	void read(BluetoothGattCharacteristic c) {
		if (uuid("fff1").equals(c.getUuid())) {
			int[] t = fields(clock(band.getClock()));
			c.setValue(new byte[] { (byte) (t[0] - 2000), (byte) t[1], (byte) t[2], (byte) t[3], (byte) t[4] });
		} else if (uuid("fff2").equals(c.getUuid())) {
			c.setValue(nextHour());
		}
	}

	@Override
	synchronized void written(UUID uuid, byte[] v) {
		if (uuid("fffa").equals(uuid) && v.length == 1) {
			mode = v[0] & 0xFF;
		} else if (uuid("fff1").equals(uuid) && v.length == 7) {
			synchronized (band) {
				band.clock = new int[] { 2000 + v[0], v[1], v[2], v[3], v[4], v[5] };
			}
		} else if (uuid("fff3").equals(uuid) && v.length == 6) {
			reminder = new int[] { v[0], v[1] & 0xFF, v[2], v[3], v[4], v[5] };
		} else if (uuid("fff5").equals(uuid) && v.length == 16) {
			alarms.clear();
			for (int i = 0; i < 16; i += 4) {
				alarms.add(new int[] { v[i], v[i + 1], v[i + 2], v[i + 3] & 0xFF });
			}
		}
	}

	@Override
	synchronized void subscribed(BluetoothGattCharacteristic c, boolean on) {
		if (c == findPhone) {
			findPhoneOn = on;
		}
	}

	/** The step records of the first hour held, taken out of the band; the end marker if none. */
	private byte[] nextHour() {
		synchronized (band) {
			byte[] p = new byte[band.sportRecords.isEmpty() ? 7 : 67];
			p[0] = (byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000);
			if (band.sportRecords.isEmpty()) {
				return p;
			}
			int[] first = band.sportRecords.get(0);
			p[0] = (byte) (first[0] - 2000);
			p[2] = (byte) first[1];
			p[3] = (byte) first[2];
			p[4] = (byte) (first[3] / 4);
			for (int[] r : new ArrayList<int[]>(band.sportRecords)) {
				if (r[0] == first[0] && r[1] == first[1] && r[2] == first[2] && r[3] / 4 == first[3] / 4) {
					for (int i = 0; i < 15; i++) {
						p[7 + r[3] % 4 * 15 + i] += stepsInMinute(r[4], i);
					}
					band.sportRecords.remove(r);
				}
			}
			return p;
		}
	}

	/** The band's find-phone press: notifies fffd if the app listens there. */
	public synchronized boolean findPhone() {
		if (!findPhoneOn || !band.connected) {
			return false;
		}
		notifyApp(findPhone, new byte[] { 1 });
		return true;
	}

	// what the tests read

	public synchronized int getMode() {
		return mode;
	}

	/** on, interval, start hour, start minute, end hour, end minute */
	public synchronized int[] getReminder() {
		return reminder;
	}

	/** per slot: on, hour, minute, repeat */
	public synchronized List<int[]> getAlarms() {
		return new ArrayList<int[]>(alarms);
	}
}
