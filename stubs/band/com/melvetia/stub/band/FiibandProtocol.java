/*
 * Part of the band stand-in (see SimulatedBand): a Fiiband, written from the app's
 * FiibandGattDevice and DeviceGattCallback. Service 0000fc00: the app writes fc21, the band
 * notifies fc20 (a read of fc20 gives the band's first packet). A band packet is
 * seq << 4 | type, data, then the sum of the bytes before it mod 256, at most 20 bytes; seq runs
 * 0-15 over the link. The band asks for the profile (type 1; the app answers E3 with the sleep
 * window and E1 with the profile), gives its clock (type 2, u32 local seconds; the app answers E2
 * with its own), then sends each step record as a block (type 4: 01 start with u32 start time
 * and two bytes a minute, the steps first; 02 continue; 03 end), then the sleep as blocks (type
 * 5: 01 start with u32 start time and a byte for each 5 minutes, 0 deep, 2 light, up to 13 a
 * block, a new block at midnight and after a time awake; 03 end), each block after the app acked
 * the last (E0 sn 00 sum), and ends with type 6. The records of an acked block leave the band.
 * The band checks the sum of every packet the app writes.
 */
package com.melvetia.stub.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class FiibandProtocol extends BandProtocol {
	private BluetoothGattCharacteristic data;
	private boolean notifying;
	private boolean started;
	private int seq;
	/** the seq of the sent block's end packet, -1 when none waits for an ack, and its records */
	private int awaited = -1;
	private List<int[]> carried;
	/** the sleep blocks' data left to send, made once the steps are sent */
	private List<byte[]> sleep;

	FiibandProtocol(SimulatedBand band) {
		super(band);
	}

	@Override
	synchronized BluetoothGattService offer() {
		BluetoothGattService service = new BluetoothGattService(uuid("fc00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		add(service, "fc21", BluetoothGattCharacteristic.PROPERTY_WRITE);
		data = add(service, "fc20", BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
		notifying = false;
		started = false;
		seq = 0;
		awaited = -1;
		sleep = null;
		return service;
	}

	@Override
	@SuppressWarnings("deprecation")
	synchronized void read(BluetoothGattCharacteristic c) {
		if (c == data && !started) {
			started = true;
			c.setValue(packet(1, new byte[0]));
		}
	}

	@Override
	synchronized void subscribed(BluetoothGattCharacteristic c, boolean on) {
		if (c == data) {
			notifying = on;
		}
	}

	@Override
	synchronized void written(UUID uuid, byte[] v) {
		int sum = 0;
		for (int i = 0; i < v.length - 1; i++) {
			sum += v[i] & 0xFF;
		}
		if (!uuid("fc21").equals(uuid) || v.length < 2 || (byte) sum != v[v.length - 1]) {
			return;
		}
		int kind = v[0] & 0xFF;
		synchronized (band) {
			if (kind == 0xE3 && v.length == 9) {
				band.sleepWindow = new int[] { v[2], v[3], v[4], v[5] };
			} else if (kind == 0xE1 && v.length == 12) {
				band.profile = new int[] { v[7], v[4], v[5] & 0xFF, (v[2] & 0xFF) << 8 | (v[3] & 0xFF), -1, v[6] & 0xFF };
				band.stepTarget = (v[8] & 0xFF) << 16 | (v[9] & 0xFF) << 8 | (v[10] & 0xFF);
				long t = clock(band.clock).getTimeInMillis() / 1000;
				send(packet(2, new byte[] { (byte) (t >> 24), (byte) (t >> 16), (byte) (t >> 8), (byte) t }));
			} else if (kind == 0xE2 && v.length == 7) {
				long t = (v[2] & 0xFFL) << 24 | (v[3] & 0xFF) << 16 | (v[4] & 0xFF) << 8 | (v[5] & 0xFF);
				Calendar c = clock(null);
				c.setTimeInMillis(t * 1000);
				band.clock = fields(c);
				sendNext();
			} else if (kind == 0xE0 && v.length == 4 && (v[1] & 0xFF) == awaited) {
				band.sportRecords.removeAll(carried);
				band.sleepRecords.removeAll(carried);
				awaited = -1;
				sendNext();
			}
		}
	}

	/** The next step record, sleep block or the end. */
	private void sendNext() {
		if (!band.sportRecords.isEmpty()) {
			int[] r = band.sportRecords.get(0);
			byte[] d = start(r[0], r[1], r[2], r[3] * 15, 30);
			for (int i = 0; i < 15; i++) {
				d[4 + 2 * i] = (byte) stepsInMinute(r[4], i);
			}
			sendBlock(4, d, Arrays.asList(r));
			return;
		}
		if (sleep == null) {
			sleep = sleepBlocks();
		}
		if (!sleep.isEmpty()) {
			sendBlock(5, sleep.remove(0), sleep.isEmpty() ? new ArrayList<int[]>(band.sleepRecords) : new ArrayList<int[]>());
		} else {
			send(packet(6, new byte[0]));
		}
	}

	/**
	 * The sleep as a real band keeps it, a byte for each 5 minutes of deep or light sleep, in blocks
	 * of up to 13 samples; a new block at midnight and after a time awake.
	 */
	private List<byte[]> sleepBlocks() {
		List<byte[]> blocks = new ArrayList<byte[]>();
		long end = 0; // when the last block's next sample would start
		for (int i = 0; i + 1 < band.sleepRecords.size(); i++) {
			int[] r = band.sleepRecords.get(i);
			int[] next = band.sleepRecords.get(i + 1);
			Calendar at = clock(new int[] { r[0], r[1], r[2], 0, r[3], 0 });
			long to = clock(new int[] { next[0], next[1], next[2], 0, next[3], 0 }).getTimeInMillis();
			for (; r[4] != 3 && to - at.getTimeInMillis() >= 300000; at.add(Calendar.MINUTE, 5)) {
				int[] f = fields(at);
				byte[] d = blocks.isEmpty() ? null : blocks.get(blocks.size() - 1);
				if (d == null || d.length == 4 + 13 || at.getTimeInMillis() != end || f[3] + f[4] == 0) {
					blocks.add(d = start(f[0], f[1], f[2], f[3] * 60 + f[4], 0));
				}
				d = Arrays.copyOf(d, d.length + 1);
				d[d.length - 1] = (byte) (r[4] == 1 ? 0 : 2);
				blocks.set(blocks.size() - 1, d);
				end = at.getTimeInMillis() + 300000;
			}
		}
		return blocks;
	}

	/** Data of a block: u32 local seconds of the start minute, then room for n bytes. */
	private static byte[] start(int year, int month, int day, int minute, int n) {
		long t = clock(new int[] { year, month, day, 0, minute, 0 }).getTimeInMillis() / 1000;
		byte[] d = new byte[4 + n];
		for (int i = 0; i < 4; i++) {
			d[i] = (byte) (t >> (24 - 8 * i));
		}
		return d;
	}

	private void sendBlock(int type, byte[] d, List<int[]> records) {
		for (int at = 0; at < d.length; at += 17) {
			byte[] part = new byte[1 + Math.min(17, d.length - at)];
			part[0] = (byte) (at == 0 ? 1 : 2);
			System.arraycopy(d, at, part, 1, part.length - 1);
			send(packet(type, part));
		}
		awaited = seq;
		carried = records;
		send(packet(type, new byte[] { 3 }));
	}

	private byte[] packet(int type, byte[] d) {
		byte[] p = new byte[d.length + 2];
		p[0] = (byte) (seq << 4 | type);
		System.arraycopy(d, 0, p, 1, d.length);
		for (int i = 0; i < p.length - 1; i++) {
			p[p.length - 1] += p[i];
		}
		seq = (seq + 1) & 0x0F;
		return p;
	}

	/** Notifies a packet once the app is done with the last (notifications come one at a time). */
	private void send(final byte[] p) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (notifying) {
					notifyApp(data, p);
				}
			}
		});
	}
}
