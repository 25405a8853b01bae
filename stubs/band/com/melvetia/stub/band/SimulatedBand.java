/*
 * Stand-in for the O2/T3 fitness band (a test stand-in, not app code). It runs on Robolectric's
 * Bluetooth shadows: it shows up in the app's LE scan under a model's name ("Aurora O2" or "T3"),
 * offers the services the app looks for (6e400001 with 6e400002 write / 6e400003 notify, 180a/2a26
 * firmware string, 180f/2a19 battery), reassembles the app's 20-byte-chunked frames, checks their
 * CRC and answers each command from its own state. Written from the app's own code (GattDevice,
 * ObandGattDevice, ObandO2Device.buildPacket and the datasync decoders).
 *
 * Frame: header AB flags lenHi lenLo crcHi crcLo seqHi seqLo (crc = CRC-16/CCITT-FALSE of the
 * body), body group 00 cmd plenHi plenLo payload. An ack is the header alone with flag 0x10. A
 * data frame goes out as the header in one notification, then the body in pieces of 20 bytes.
 *
 * Upgrade: the pre-DFU command (1,1) answered OK restarts the band in its bootloader, advertised
 * as "DfuTarg" under the same MAC, offering only the DFU service 1530: control point 1531 (write,
 * notify), packet 1532 (write), version 1534 (read). It takes start (1, image type; then the
 * three sizes on 1532), receive (3; then the image on 1532), validate (4), activate (5) and
 * reset (6), answers each step on 1531 as 16, step, status (1 = success, 6 = failed), and after
 * activate (the image taken) or reset restarts as the band, on the new firmware if activated.
 *
 * Advertised as "Oband" or under another name the app takes for a Fiiband, it speaks that band's
 * protocol instead (BandProtocol: ObandProtocol, FiibandProtocol) on the same state.
 */
package com.melvetia.stub.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SimulatedBand {
	static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID DFU_CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	static final UUID DFU_VERSION = UUID.fromString("00001534-1212-efde-1523-785feabcd123");

	public final String name;
	public final String address;
	final BluetoothDevice device;
	/** what an Oband or Fiiband speaks instead of the O2/T3 frames, chosen by the name; else null */
	public final BandProtocol protocol;

	// the band's own state
	String boundUserId;
	int battery = 80;
	/** an old firmware, so the app offers the upgrade */
	String firmware = "1.1.8";
	/** the firmware an image taken in the bootloader brings, and the last image taken */
	String nextFirmware = "1.2.0";
	byte[] image;
	/** in the bootloader; the DFU step waiting for packets (1 sizes, 3 image); announced size */
	boolean dfu;
	private int dfuStep;
	private int imageSize;
	private final ByteArrayOutputStream dfuIn = new ByteArrayOutputStream();
	private BluetoothGattCharacteristic dfuControl;
	int todaySteps;
	int todayCalories;
	/** clock as set by the app: year, month, day, hour, minute, second; null until set */
	int[] clock;
	/** sex, age, height, weight, and for the 8-byte (T3) form metric and step length */
	int[] profile;
	int stepTarget = -1;
	/** start hour, start minute, end hour, end minute */
	int[] sleepWindow;
	/** on, step threshold, interval, start hour, end hour, week mask */
	int[] sedentary;
	/** per alarm: hour, minute, slot, week mask */
	final List<int[]> alarms = new ArrayList<int[]>();
	/** per record: year, month, day, quarter hour, steps, calories (thousandths), distance */
	final List<int[]> sportRecords = new ArrayList<int[]>();
	/** per record: year, month, day, minute of day, status (1 deep, 2 light, 3 awake) */
	final List<int[]> sleepRecords = new ArrayList<int[]>();
	/** the last alert (group 4) as name and text */
	String[] lastAlert;
	/** every command frame taken in, as group * 256 + cmd */
	final List<Integer> commands = new ArrayList<Integer>();
	volatile boolean connected;

	private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
	private final Map<Integer, List<int[]>> unconfirmed = new HashMap<Integer, List<int[]>>();
	private int seq;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;
	private BluetoothGattCharacteristic batteryChar;

	/** Puts a band with this advertised name and MAC in range of the phone's Bluetooth. */
	public SimulatedBand(String name, String address) {
		this.name = name;
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(address);
		protocol = BandProtocol.forName(this, name);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(new BandConnector(this));
	}

	/** Sends one advertisement to every LE scan running; false when nobody scans. */
	public boolean advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		List<BluetoothAdapter.LeScanCallback> callbacks = new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks());
		for (BluetoothAdapter.LeScanCallback callback : callbacks) {
			callback.onLeScan(device, -50, new byte[0]);
		}
		return !callbacks.isEmpty();
	}

	/** A new GATT client: offer the services, then accept the connection. */
	synchronized void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		app = shadowOf(newGatt).getGattCallback();
		shadowOf(newGatt).setGattCallback(new BandGattLink(this, app));
		incoming.reset();
		if (protocol != null) {
			protocol.accept(newGatt, app);
			return;
		}
		if (dfu) {
			BluetoothGattService service = new BluetoothGattService(DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			dfuControl = new BluetoothGattCharacteristic(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE
					| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
			dfuControl.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(dfuControl);
			service.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET,
					BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(DFU_VERSION,
					BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
			version.setValue(new byte[] { 8, 0 });
			service.addCharacteristic(version);
			shadowOf(newGatt).addDiscoverableService(service);
			shadowOf(newGatt).allowCharacteristicNotification(dfuControl);
			return;
		}

		BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		uart.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(notify);
		// 2a26 stays empty until discovery is over: the app parses any value it finds there then
		BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		info.addCharacteristic(new BluetoothGattCharacteristic(FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ));
		BluetoothGattService power = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		batteryChar = new BluetoothGattCharacteristic(BATTERY, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		power.addCharacteristic(batteryChar);
		shadowOf(newGatt).addDiscoverableService(uart);
		shadowOf(newGatt).addDiscoverableService(info);
		shadowOf(newGatt).addDiscoverableService(power);
		shadowOf(newGatt).allowCharacteristicNotification(notify);
	}

	@SuppressWarnings("deprecation")
	synchronized void servicesDiscovered(BluetoothGatt discovered) {
		if (dfu || protocol != null) {
			return;
		}
		discovered.getService(DEVICE_INFO).getCharacteristic(FIRMWARE).setValue(firmware.getBytes());
		discovered.getService(BATTERY_SERVICE).getCharacteristic(BATTERY).setValue(new byte[] { (byte) battery });
	}

	@SuppressWarnings("deprecation")
	public synchronized void setBattery(int level) {
		battery = level;
		if (batteryChar != null) {
			batteryChar.setValue(new byte[] { (byte) level });
		}
	}

	/** One chunk the app wrote to 6e400002. */
	synchronized void receive(byte[] chunk) {
		if (chunk == null || chunk.length == 0 || (incoming.size() == 0 && chunk[0] != (byte) 0xAB)) {
			return;
		}
		incoming.write(chunk, 0, chunk.length);
		byte[] data = incoming.toByteArray();
		if (data.length < 8 || data.length < 8 + u16(data, 2)) {
			return;
		}
		incoming.reset();
		byte[] body = new byte[u16(data, 2)];
		System.arraycopy(data, 8, body, 0, body.length);
		int frameSeq = u16(data, 6);
		if (u16(data, 4) != crc16(body)) {
			return; // a damaged frame is dropped unanswered
		}
		if ((data[1] & 0x10) != 0) {
			// the app confirms a data frame by its seq: those records have reached the phone
			List<int[]> sent = unconfirmed.remove(frameSeq);
			if (sent != null) {
				sportRecords.removeAll(sent);
				sleepRecords.removeAll(sent);
			}
			return;
		}
		if (body.length < 5) {
			return;
		}
		int group = body[0] & 0xFF;
		int cmd = body[2] & 0xFF;
		byte[] p = new byte[Math.min(u16(body, 3), body.length - 5)];
		System.arraycopy(body, 5, p, 0, p.length);
		commands.add(group * 256 + cmd);
		sendAck(frameSeq);
		answer(group, cmd, p);
	}

	private void answer(int group, int cmd, byte[] p) {
		if (group == 3 && (cmd == 3 || cmd == 1)) {
			String user = new String(p).trim();
			if (cmd == 1) {
				boundUserId = user;
			}
			// login (3,3) answers 0 when the band is bound to this user; bind (3,1) always binds
			sendFrame(3, cmd + 1, new byte[] { (byte) (user.equals(boundUserId) ? 0 : 1) }, null);
		} else if (group == 2 && cmd == 1 && p.length >= 4) {
			long t = u32(p, 0);
			clock = new int[] { 2000 + (int) (t >>> 26 & 0x3F), (int) (t >>> 22 & 0xF), (int) (t >>> 17 & 0x1F),
					(int) (t >>> 12 & 0x1F), (int) (t >>> 6 & 0x3F), (int) (t & 0x3F) };
		} else if (group == 2 && cmd == 16 && p.length >= 4) {
			long v = p.length >= 8 ? u32(p, 4) : u32(p, 0);
			profile = new int[] { (int) (v >>> 31 & 1), (int) (v >>> 24 & 0x7F), (int) (v >>> 15 & 0x1FF),
					(int) (v >>> 5 & 0x3FF), p.length >= 8 ? p[2] & 1 : -1, p.length >= 8 ? p[3] & 0xFF : -1 };
		} else if (group == 2 && cmd == 5 && p.length >= 4) {
			stepTarget = (int) u32(p, 0);
		} else if (group == 5 && cmd == 13 && p.length >= 4) {
			sleepWindow = new int[] { p[0], p[1], p[2], p[3] };
		} else if (group == 2 && cmd == 33 && p.length >= 8) {
			sedentary = new int[] { p[1], u16(p, 2), p[4] & 0xFF, p[5], p[6], p[7] };
		} else if (group == 2 && cmd == 2) {
			alarms.clear();
			for (int i = 0; i + 5 <= p.length; i += 5) {
				long a = (u32(p, i) << 8) | (p[i + 4] & 0xFF);
				alarms.add(new int[] { (int) (a >>> 20 & 0x1F), (int) (a >>> 14 & 0x3F), (int) (a >>> 7 & 0x7F),
						(int) (a & 0x7F) });
			}
		} else if (group == 5 && cmd == 11) {
			int[] today = today();
			byte[] reply = new byte[12];
			put(reply, 0, (long) (today[0] - 2000) << 26 | today[1] << 22 | today[2] << 17, 4);
			put(reply, 4, todaySteps, 4);
			put(reply, 8, todayCalories, 4);
			sendFrame(5, 12, reply, null);
		} else if (group == 5 && cmd == 1) {
			sendRecords();
		} else if (group == 4 && p.length >= 2) {
			int n = p[0] & 0xFF;
			int t = Math.min(p.length - 2 - n, p[1 + n] & 0xFF);
			lastAlert = new String[] { new String(p, 1, n), new String(p, 2 + n, Math.max(0, t)) };
		} else if (group == 4) {
			lastAlert = new String[] { "", "" };
		} else if (group == 1 && cmd == 1) {
			boolean low = battery < 20;
			sendFrame(1, 2, new byte[] { (byte) (low ? 1 : 0), (byte) (low ? 1 : 0) }, null);
			if (!low) {
				restart(true);
			}
		}
	}

	/** (5,1): start, sport records per day, sleep records per night, end. */
	private void sendRecords() {
		sendFrame(5, 7, new byte[0], null);
		sendDays(sportRecords, 2, 8);
		sendNights();
		sendFrame(5, 8, new byte[0], null);
	}

	/**
	 * Sleep goes out a night to a frame (records in the order taken), as the app's decoder reads
	 * it: the date of the night's first record, then each record's minute counted from that day's
	 * midnight (past 1440 after it). A night ends with an awake record (or at 60 records).
	 */
	private void sendNights() {
		List<int[]> left = new ArrayList<int[]>(sleepRecords);
		while (!left.isEmpty()) {
			int[] first = left.get(0);
			List<int[]> night = new ArrayList<int[]>();
			for (int[] r : left) {
				night.add(r);
				if (r[4] == 3 || night.size() == 60) {
					break;
				}
			}
			left.removeAll(night);
			byte[] p = new byte[4 + 4 * night.size()];
			put(p, 0, (first[0] - 2000) << 9 | first[1] << 5 | first[2], 2);
			put(p, 2, night.size(), 2);
			long evening = LocalDate.of(first[0], first[1], first[2]).toEpochDay();
			for (int i = 0; i < night.size(); i++) {
				int[] r = night.get(i);
				put(p, 4 + 4 * i, r[3] + 1440 * (LocalDate.of(r[0], r[1], r[2]).toEpochDay() - evening), 2);
				put(p, 6 + 4 * i, r[4], 2);
			}
			sendFrame(5, 3, p, night);
		}
	}

	private void sendDays(List<int[]> records, int cmd, int size) {
		List<int[]> left = new ArrayList<int[]>(records);
		while (!left.isEmpty()) {
			int[] first = left.get(0);
			List<int[]> day = new ArrayList<int[]>();
			for (int[] r : left) {
				if (r[0] == first[0] && r[1] == first[1] && r[2] == first[2] && day.size() < 60) {
					day.add(r);
				}
			}
			left.removeAll(day);
			byte[] p = new byte[4 + size * day.size()];
			put(p, 0, (first[0] - 2000) << 9 | first[1] << 5 | first[2], 2);
			put(p, 2, day.size(), 2);
			for (int i = 0; i < day.size(); i++) {
				int[] r = day.get(i);
				put(p, 4 + 8 * i, (long) r[3] << 53 | (long) r[4] << 39 | (long) r[5] << 16 | (r[6] & 0xFFFF), 8);
			}
			sendFrame(5, cmd, p, day);
		}
	}

	/** One write of the app to the bootloader's control point or packet characteristic. */
	synchronized void dfuWrite(UUID uuid, byte[] v) {
		if (DFU_CONTROL.equals(uuid) && v.length > 0) {
			if (v[0] == 1 || v[0] == 3) {
				dfuStep = v[0];
				dfuIn.reset();
			} else if (v[0] == 4) {
				dfuAnswer(4, dfuIn.size() == imageSize ? 1 : 6);
			} else if (v[0] == 5) {
				image = dfuIn.toByteArray();
				firmware = nextFirmware;
				restart(false);
			} else if (v[0] == 6) {
				restart(false);
			}
		} else if (DFU_PACKET.equals(uuid) && dfuStep == 1 && v.length == 12) {
			imageSize = (int) (v[8] & 0xFF | (v[9] & 0xFF) << 8 | (v[10] & 0xFF) << 16 | (long) (v[11] & 0xFF) << 24);
			dfuStep = 0;
			dfuAnswer(1, 1);
		} else if (DFU_PACKET.equals(uuid) && dfuStep == 3) {
			dfuIn.write(v, 0, v.length);
			if (dfuIn.size() >= imageSize) {
				dfuStep = 0;
				dfuAnswer(3, 1);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void dfuAnswer(int step, int status) {
		if (app != null && connected) {
			dfuControl.setValue(new byte[] { 16, (byte) step, (byte) status });
			app.onCharacteristicChanged(gatt, dfuControl);
		}
	}

	/** Drops the link (on the main looper) and comes back in the bootloader or as the band. */
	private void restart(final boolean intoBootloader) {
		final BluetoothGatt link = gatt;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				synchronized (SimulatedBand.this) {
					dfu = intoBootloader;
					shadowOf(device).setName(intoBootloader ? "DfuTarg" : name);
				}
				if (link != null && connected) {
					shadowOf(link).notifyDisconnection(address);
				}
			}
		});
	}

	private void sendAck(int ackSeq) {
		byte[] ack = new byte[8];
		ack[0] = (byte) 0xAB;
		ack[1] = 0x10;
		put(ack, 4, crc16(new byte[0]), 2);
		put(ack, 6, ackSeq, 2);
		notifyApp(ack);
	}

	private void sendFrame(int group, int cmd, byte[] payload, List<int[]> records) {
		byte[] body = new byte[5 + payload.length];
		body[0] = (byte) group;
		body[2] = (byte) cmd;
		put(body, 3, payload.length, 2);
		System.arraycopy(payload, 0, body, 5, payload.length);
		byte[] header = new byte[8];
		header[0] = (byte) 0xAB;
		put(header, 2, body.length, 2);
		put(header, 4, crc16(body), 2);
		seq = (seq + 1) & 0xFFFF;
		put(header, 6, seq, 2);
		if (records != null) {
			unconfirmed.put(seq, records);
		}
		notifyApp(header);
		for (int i = 0; i < body.length; i += 20) {
			byte[] piece = new byte[Math.min(20, body.length - i)];
			System.arraycopy(body, i, piece, 0, piece.length);
			notifyApp(piece);
		}
	}

	@SuppressWarnings("deprecation")
	private void notifyApp(byte[] value) {
		if (app != null && connected) {
			notify.setValue(value);
			app.onCharacteristicChanged(gatt, notify);
		}
	}

	private int[] today() {
		if (clock != null) {
			return clock;
		}
		Calendar c = Calendar.getInstance();
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	static int crc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	private static int u16(byte[] b, int at) {
		return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
	}

	private static long u32(byte[] b, int at) {
		return (long) u16(b, at) << 16 | u16(b, at + 2);
	}

	private static void put(byte[] b, int at, long v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			b[at + i] = (byte) v;
			v >>= 8;
		}
	}

	// what the tests set and read

	public synchronized String getBoundUserId() {
		return boundUserId;
	}

	public synchronized void setTodaySteps(int steps, int calories) {
		todaySteps = steps;
		todayCalories = calories;
	}

	/** A quarter hour of activity; calories in thousandths. */
	public synchronized void addSportRecord(int year, int month, int day, int quarter, int steps, int calories,
			int distance) {
		sportRecords.add(new int[] { year, month, day, quarter, steps, calories, distance });
	}

	/** A change of sleep state at this minute of the day; status 1 deep, 2 light, 3 awake. */
	public synchronized void addSleepRecord(int year, int month, int day, int minute, int status) {
		sleepRecords.add(new int[] { year, month, day, minute, status });
	}

	public synchronized int recordsHeld() {
		return sportRecords.size() + sleepRecords.size();
	}

	public synchronized int[] getClock() {
		return clock;
	}

	public synchronized int[] getProfile() {
		return profile;
	}

	public synchronized int getStepTarget() {
		return stepTarget;
	}

	public synchronized int[] getSleepWindow() {
		return sleepWindow;
	}

	public synchronized List<int[]> getAlarms() {
		return new ArrayList<int[]>(alarms);
	}

	public synchronized List<Integer> getCommands() {
		return new ArrayList<Integer>(commands);
	}

	/** Leaves the band in its bootloader, as an upgrade broken off does. */
	public synchronized void stopInBootloader() {
		dfu = true;
		shadowOf(device).setName("DfuTarg");
	}

	public synchronized String getFirmware() {
		return firmware;
	}

	public synchronized byte[] getImage() {
		return image;
	}

	public synchronized boolean isConnected() {
		return connected;
	}
}
