/*
 * Singleton that connects to the band over GATT and decodes its packets. initialize closes any old
 * connection and connects to the address from currentDevice; DeviceGattCallback then sets up the
 * characteristics and feeds each received packet into readDeviceData. There the low nibble of byte
 * 0 selects the packet type and the high nibble is a 4-bit sequence number: type 1 is answered
 * with sleep settings and user info, type 2 with the local time, types 4 and 5 carry step and
 * sleep records decoded into SportItem and SleepItem callbacks, and type 6 ends a sync. Packets in
 * both directions end with an additive checksum, and all writes go through the fc21 characteristic
 * on the shared static gatt.
 */
package com.melvetia.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.User;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class FiibandGattDevice extends ObandDevice {

	/**
	 * The connection in use, shared with DeviceGattCallback, which replaces it on every connection
	 * state change.
	 */
	static BluetoothGatt gatt;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	static String logTag = "device_log";
	/**
	 * The fc20 characteristic the band notifies on; set during service discovery and read once
	 * right after notifications are enabled.
	 */
	protected static BluetoothGattCharacteristic dataCharacteristic;
	/**
	 * The fc21 characteristic every outgoing packet is written to; null until discovery finds it.
	 */
	BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * Payloads of one step record in arrival order, collected from its start packet until the next
	 * start or end packet.
	 */
	List<byte[]> receivedChunks = new ArrayList<byte[]>();
	/**
	 * The 4-bit sequence number expected on the next record packet, 0..15; reset to 0 after
	 * discovery and at the end of a sync.
	 */
	byte sequenceNumber = 0;
	private Context deviceContext;
	boolean connected = false;
	/**
	 * Created on the first disconnect and kept; later disconnects only wake it.
	 */
	ReconnectThread reconnectThread = null;
	private static FiibandGattDevice instance;
	SyncCallback progressListener;
	Context appContext;
	ConnectCallback dataListener;

	private BluetoothGattCallback gattCallback = new DeviceGattCallback(this);

	/**
	 * Reached only through getInstance; a failed manager or adapter lookup is logged and leaves
	 * that field null.
	 */
	private FiibandGattDevice(Context context) {
		deviceContext = context;
		boolean flag = true;
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				AppLog.error(logTag, "Unable to initialize BluetoothManager.");
				flag = false;
			}
		}
		if (bluetoothManager != null) {
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				AppLog.error(logTag, "Unable to obtain a BluetoothAdapter.");
				flag = false;
			}
		}
		if (!flag) {
			System.out.println("Unable to initialize Bluetooth");
		}

	}

	/**
	 * Adds the first length bytes as unsigned values and keeps the low 8 bits, e.g. 0xE0 + 0x05
	 * gives 0xE5, and 0xF0 + 0x20 gives 0x10.
	 */
	private byte checksum(byte[] packet, int length) {
		byte checksum = 0;
		int sum = 0;
		for (int i = 0; i < length; i++) {
			byte[] b = new byte[1];
			b[0] = packet[i];
			sum += bytesToInt(b);
		}
		checksum = (byte) (sum % 256);
		return checksum;
	}

	/**
	 * Reads up to four bytes big-endian; shorter arrays are zero-padded on the left, so the single
	 * byte 0xFF gives 255, while four bytes with the top bit set give a negative int.
	 */
	private static int bytesToInt(byte[] bytes) {
		if (bytes.length < 4) {
			byte[] tmpBytes = new byte[4];
			for (int i = 0; i < bytes.length; i++) {
				tmpBytes[tmpBytes.length - bytes.length + i] = bytes[i];
			}
			bytes = tmpBytes;
		}
		return bytes[3] & 0xFF | (bytes[2] & 0xFF) << 8
				| (bytes[1] & 0xFF) << 16 | (bytes[0] & 0xFF) << 24;
	}

	/**
	 * The first call's context is kept; contexts passed later are ignored.
	 */
	public static synchronized FiibandGattDevice getInstance(Context context) {
		if (instance == null) {
			instance = new FiibandGattDevice(context);
		}
		return instance;
	}

	@SuppressLint("SimpleDateFormat")
	private static String formatDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	/**
	 * Answers a type 1 request: the optional sleep packet, then the user info packet, which echoes
	 * ackSn, the request's sequence number, in byte 1.
	 */
	private void writeUserInfo(byte ackSn) {
		if (currentDevice.getSleepSetting() != null) {
			// set sleep parameters
			SleepSetting sleepSetting = currentDevice.getSleepSetting();
			// Setting times are minutes since midnight, e.g. 1350 gives hour 22, minute 30.
			int startTime = sleepSetting.getStartTime();
			int startHour = (startTime - startTime % 60) / 60;
			int startMinute = startTime % 60;
			int endTime = sleepSetting.getEndTime();
			int endHour = (endTime - endTime % 60) / 60;
			int endMinute = endTime % 60;
			int sensitive = 10;
			int intervalTime = 60;
			byte[] sleepPacket = new byte[9];
			sleepPacket[0] = (byte) 0xe3;
			sleepPacket[1] = 0x01;
			sleepPacket[2] = (byte) startHour;
			sleepPacket[3] = (byte) startMinute;
			sleepPacket[4] = (byte) endHour;
			sleepPacket[5] = (byte) endMinute;
			sleepPacket[6] = (byte) sensitive;
			sleepPacket[7] = (byte) intervalTime;
			// The checksum of the first eight bytes goes in the last byte, the layout every packet
			// built here follows.
			sleepPacket[8] = checksum(sleepPacket, sleepPacket.length - 1);
			writeDataToDevice(sleepPacket);
			Log.d(logTag,
					"writeAutoSleepParameter:" + HexUtils.toHexString(sleepPacket));
		}
		try {
			// Waits 500 ms between the sleep packet and the user info packet, even when no sleep
			// packet was sent.
			Thread.sleep(500);
		} catch (Exception ex) {
			Log.e(logTag, ex.getLocalizedMessage(), ex);
		}

		// set User Info
		DatabaseManager dbManager = new DatabaseManager(deviceContext);
		User currentUser = dbManager.getUser(PrefUtils.getString(deviceContext,
				"currentuserid"));
		String strideValue = currentUser.getStepDistance();
		String sex = currentUser.getSex();
		String age = currentUser.getAgeRange();
		String height = currentUser.getHeight();
		String weightValue = currentUser.getWeight();
		int sexValue = 0;
		if (!TextUtils.isEmpty(sex)) {
			sexValue = Integer.parseInt(sex);
		}
		// Empty fields keep defaults: age 30, height 165, weight 65, stride 60.
		int ageValue = 30;
		if (!TextUtils.isEmpty(age)) {
			// An age range gives its midpoint rounded down, e.g. "20-29" gives 24; "100+" gives
			// 100 and any other non-empty text keeps 30.
			if (age.equals("100+"))
				ageValue = 100;
			else if (age.contains("-")) {
				String[] ag = age.split("-");
				ageValue = (Integer.parseInt(ag[0]) + Integer.parseInt(ag[1])) / 2;
			}
		}
		int heightValue = 165;
		if (!TextUtils.isEmpty(height)) {
			// Height and weight text is parsed as a decimal and truncated, e.g. "172.8" gives 172.
			heightValue = (int) Double.parseDouble(height);
		}
		int weightVal = 65;
		if (!TextUtils.isEmpty(weightValue)) {
			weightVal = (int) Double.parseDouble(weightValue);
		}
		double defaultStrive = 60.0D;
		if (!TextUtils.isEmpty(strideValue)) {
			defaultStrive = Double.parseDouble(strideValue);
		}
		byte bWeight[] = ByteUtils.toBytes(weightVal, 2);
		byte userInfoPacket[];

		userInfoPacket = new byte[12];
		try {
			userInfoPacket[0] = (byte) 0xe1;
			userInfoPacket[1] = ackSn;
			userInfoPacket[2] = bWeight[0];
			userInfoPacket[3] = bWeight[1];
			userInfoPacket[4] = (byte) ageValue;
			// Single-byte fields keep only the low 8 bits, so a height of 165 goes out as 0xA5.
			userInfoPacket[5] = (byte) heightValue;
			userInfoPacket[6] = (byte) defaultStrive;
			userInfoPacket[7] = (byte) sexValue;
			// write target to device
			if (currentDevice.getSportSetting() != null) {
				Log.d(logTag,
						"step target:" + currentDevice.getSportSetting().getValue());
				// The step target fills bytes 8..10 big-endian, e.g. 10000 gives 0x00 0x27 0x10;
				// with no sport setting those bytes stay zero.
				int setpTarget = Integer.parseInt(currentDevice.getSportSetting().getValue());
				byte[] stepPacket = intToThreeBytes(setpTarget, 3);
				userInfoPacket[8] = stepPacket[0];
				userInfoPacket[9] = stepPacket[1];
				userInfoPacket[10] = stepPacket[2];
			} else {
				userInfoPacket[8] = 0;
				userInfoPacket[9] = 0;
				userInfoPacket[10] = 0;
			}
			userInfoPacket[11] = this.checksum(userInfoPacket,
					userInfoPacket.length - 1);
			this.writeDataToDevice(userInfoPacket);
		} catch (Exception ex) {
			Log.e(logTag, ex.getLocalizedMessage(), ex);
		}
	}

	public static void setCurrentDevice(ObandDevice peripheral) {
		currentDevice = peripheral;
	}

	/**
	 * Supplies the address, sleep setting and sport setting; must be set through setCurrentDevice
	 * before initialize.
	 */
	private static ObandDevice currentDevice;

	void handleDisconnect() {
		// During an OTA action a disconnect neither starts nor wakes the reconnect thread.
		if (getAction() != null && getAction().equals(ObandDevice.Action.OTA)) {
			return;
		}
		if (reconnectThread == null) {
			reconnectThread = new ReconnectThread(this);
			reconnectThread.start();
		} else {
			synchronized (reconnectThread) {
				// Wakes any thread waiting on the reconnect thread's monitor.
				reconnectThread.notifyAll();
			}
		}
		AppLog.info(logTag, "Disconnected from GATT server.");
	}

	/**
	 * Keeps the low 24 bits of i, most significant byte first; the result is always three bytes.
	 */
	private static byte[] intToThreeBytes(int i, int length) {
		byte[] result = new byte[3];
		for (int j = 0; j < 3; j++) {
			result[j] = (byte) (i >> (3 - j - 1) * 8);
		}
		return result;
	}
	/**
	 * Keeps the low 32 bits of i, most significant byte first.
	 */
	private static byte[] longToFourBytes(long i, int length) {
		byte[] result = new byte[4];
		for (int j = 0; j < 4; j++) {
			result[j] = (byte) (i >> (4 - j - 1) * 8);
		}
		return result;
	}

	/**
	 * Four big-endian bytes at pos hold seconds counted in local time, the same clock sendTimeSync
	 * writes. The zone offset at that time, daylight saving included as sendTimeSync includes it,
	 * converts that count back to an epoch instant.
	 */
	final Date readTimestamp(byte[] data, int pos) {
		Date date;
		byte bTimestamp[] = new byte[4];
		System.arraycopy(data, pos, bTimestamp, 0, bTimestamp.length);
		int iTimestamp = bytesToInt(bTimestamp);
		Calendar calendar = Calendar.getInstance();
		// Example in a UTC+8 zone: a count for 08:00 local read as a UTC instant is 08:00 UTC, and
		// subtracting the 8 h offset gives 00:00 UTC, which is 08:00 local.
		int offset = calendar.getTimeZone().getOffset(iTimestamp * 1000L);
		date = new Date(iTimestamp * 1000L - offset);

		return date;
	}

	private void sendAck(byte ackSn) {
		byte[] ack = new byte[4];
		ack[0] = (byte) 0xe0;
		ack[1] = ackSn;
		ack[2] = (byte) 0x00;
		// The checksum covers bytes 0 and 1 only; byte 2 is zero, so including it would give the
		// same sum, e.g. sn 5 gives 0xE5.
		ack[3] = checksum(ack, ack.length - 2);
		writeDataToDevice(ack);
	}

	void readDeviceData(BluetoothGattCharacteristic characteristic) {
		byte[] value;
		value = characteristic.getValue();
		// Example: a first byte of 0x34 gives packet type 4 and sequence number 3.
		byte packetType = (byte) (value[0] & 0x0F);
		byte sn = (byte) ((value[0] & 0xF0) >> 4 & 0x0F);
		String packetData = HexUtils.toHexString(value);
		Log.d(logTag, "readDeviceData:" + packetData);
		switch (packetType) {
		case 0x01:
			// Requests of types 1 and 2 get a reply only when their checksum matches.
			if (isChecksumValid(value)) {
				writeUserInfo(sn);
			}

			break;
		case 0x02:
			if (isChecksumValid(value)) {
				Date deviceDate = readTimestamp(value, 1);
				Log.d(logTag, "Device Date is:" + formatDate(deviceDate));
				sendTimeSync();
			}
			break;
		case 0x04:
			// An out-of-order step packet is dropped and the expected number stays put; an end
			// packet is still acknowledged with its own number.
			if (sn != sequenceNumber) {
				Log.d(logTag,
						"sequenceNumber wrong,discard the data.sequenceNumber:"
								+ sn + ",nextSequenceNumber:"
								+ sequenceNumber);
				DebugLog.log("sequenceNumber wrong,discard the data.sequenceNumber:"
						+ sn + ",nextSequenceNumber:" + sequenceNumber);
				if (value[1] == 3) {
					sendAck(sn);
				}
				return;
			}
			if (isChecksumValid(value)) {
				// Byte 1 marks the part: 1 starts a record, flushing any record still buffered, 2
				// continues it, 3 ends it and is acknowledged. Each payload leaves out the two
				// header bytes and the checksum, e.g. a 20-byte packet gives 17 bytes.
				if (value[1] == 1) {
					if (receivedChunks.size() > 0) {
						saveStepData(assembleReceivedData());
						receivedChunks.clear();
					}
					byte[] newValue = Arrays.copyOfRange(value, 2,
							value.length - 1);
					receivedChunks.add(newValue);
				} else if (value[1] == 2) {
					byte[] subBytes = Arrays.copyOfRange(value, 2,
							value.length - 1);
					receivedChunks.add(subBytes);
				} else if (value[1] == 3) {
					if (receivedChunks.size() > 0) {
						saveStepData(assembleReceivedData());
						receivedChunks.clear();
					}
					sendAck(sn);
				}
			}
			break;
		case 0x05:
			if (sn != sequenceNumber) {
				Log.d(logTag,
						"sequenceNumber wrong,discard the data.sequenceNumber:"
								+ sn + ",nextSequenceNumber:"
								+ sequenceNumber);
				DebugLog.log("sequenceNumber wrong,discard the data.sequenceNumber:"
						+ sn + ",nextSequenceNumber:" + sequenceNumber);
				if (value[1] == 3) {
					sendAck(sn);
				}
				return;
			}
			if (isChecksumValid(value)) {
				// For sleep, part 1 is decoded on its own and part 3 is acknowledged.
				if (value[1] == 1) {
					byte[] newValue = Arrays.copyOfRange(value, 2,
							value.length - 1);
					saveSleepData(newValue);
				} else if (value[1] == 3) {
					sendAck(sn);
				}
			}
			break;
		case 0x06:
			// With no callback set, nothing is reset and the expected number advances as for other
			// packets.
			if (isChecksumValid(value)) {
				sendAck(sn);
			}
			if (this.getCallback() != null) {
				receivedChunks.clear();
				sequenceNumber = 0;
				if (progressListener != null) {
					progressListener.onProgress(0, 0);
				}
				this.getCallback().onDataSynced();
				// The reset number is the next one expected, whatever this packet carried.
				return;
			}
			break;
		default:
			// Any other type is only acknowledged.
			if (isChecksumValid(value)) {
				sendAck(sn);
			}
			break;
		}
		// The expected number advances only when this packet carried it, wrapping from 15 to 0 to
		// fit the 4-bit field.
		if (sn == sequenceNumber) {
			if (sn == 0x0f) {
				sequenceNumber = 0;
			} else {
				sequenceNumber += 1;
			}
		}
	}

	private boolean isChecksumValid(byte[] data) {
		// Both sides are the low 8 bits of a sum, so comparing them as signed bytes is exact.
		byte calculatedChecksum = checksum(data, data.length - 1);
		byte deviceProvidedChecksum = data[data.length - 1];
		return calculatedChecksum == deviceProvidedChecksum;
	}

	/**
	 * Needs gatt and writeCharacteristic from a finished discovery; the write is issued without
	 * waiting, and its status is logged in onCharacteristicWrite.
	 */
	private void writeDataToDevice(byte[] bytes) {
		this.writeCharacteristic.setValue(bytes);
		gatt.writeCharacteristic(this.writeCharacteristic);
		String sendData = HexUtils.toHexString(bytes);
		Log.d(logTag, "writeDataToDevice:" + sendData);
	}

	/**
	 * Bytes 0..3 hold the start timestamp. Step samples (unsigned, 0..255) follow at every second
	 * byte from offset 4, and the byte between samples is not read.
	 */
	private void saveStepData(byte[] stepData) {
		// Each item carries this start date; only the hour field tells the items apart.
		Date dStep = readTimestamp(stepData, 0); // start time of the step data
		String dataStr = HexUtils.toHexString(stepData);
		Log.d(logTag, "step data is:" + dataStr + ",date:" + formatDate(dStep));
		int hour;
		int step = 0;
		int minute = 0;
		hour = 0;
		DatabaseManager dbManager = new DatabaseManager(deviceContext);
		User currentUser = dbManager.getUser(PrefUtils.getString(deviceContext, "currentuserid"));
		// Determine the start hour of the device data
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dStep);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// Example: a record starting 10:58 with samples 30, 40, 50 at offsets 4, 6, 8: minute 58
		// adds 30, minute 59 adds 40 and closes hour 10 with 70 steps, then 50 opens hour 11 and,
		// as the last sample, closes it with 50.
		for (int i = 4; i < stepData.length; i += 2) {
			byte iStep = stepData[i];
			step += iStep & 0xFF;
			if (minute == 59 || i + 2 >= stepData.length) { // close the
															// current hour
				if (step != 0) {
					SportItem sportItem = new SportItem();
					sportItem.setItemDate(dStep);
					sportItem.setStepCount(step);
					sportItem.setHour(hour);
					try {
						// Calories come from the weight and steps times stride; a parse failure
						// leaves the item without a calorie, and it is still delivered.
						float calorie = CalorieCalculator.calculate(
								Float.parseFloat(currentUser.getWeight()),
								step * Float.parseFloat(currentUser
										.getStepDistance()));
						sportItem.setCalorie(Float.toString(calorie));
					} catch (Exception ex) {
						Log.e(logTag, ex.getLocalizedMessage(), ex);
					}
					if (this.getCallback() != null) {
						this.getCallback().onSportItem(sportItem);
					}
					Log.d(logTag,
							"addStepItem,date:" + formatDate(dStep) + ",hour:"
									+ sportItem.getHour() + ",stepCount:"
									+ sportItem.getStepCount());
				}
				hour += 1;
				minute = 0;
				step = 0;
			} else {
				minute++;
			}
		}
	}

	private void saveSleepData(byte[] sleepData) {
		// write the sleep states
		Date dSleep = readTimestamp(sleepData, 0); // start time of the sleep data
		String dataStr = HexUtils.toHexString(sleepData);
		Log.d(logTag, "sleep data is:" + dataStr + ",date:" + formatDate(dSleep));
		boolean isFirst = true;

		// Determine the start record time of the device data
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dSleep);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Minute of day where the first segment starts, e.g. 23:00 gives 1380.
		int beginSleepMinutes = hour * 60 + minute;

		int chunck = 5; // minutes per sample
		int seqCounter = 0; // samples in the current segment
		int tmpSeqCounter = 0; // consecutive samples with a value of at most 1
		boolean isSeqZeroState = false;
		// Example from 1380 with samples 2, 2, 0, 0, 0, 0, 3: the fourth low sample closes value 1
		// for 1380..1390 and keeps three samples open, the 3 closes value 0 for 1390..1410, and as
		// the last sample it adds value 1 for 1410..1415.
		for (int i = 4; i <= sleepData.length - 1; i++) {
			byte sleepStatus = sleepData[i];
			// The compare is signed, so bytes 0x80 to 0xFF are negative and count as low.
			if (sleepStatus <= 0x01) {

				tmpSeqCounter += 1;
				// four low samples in a row start a new segment
				if (!isSeqZeroState && tmpSeqCounter >= 4) {
					// A run closes the samples before it as a segment with sleep value 1; a first
					// run at the very start of the data has none before it and reports nothing.
					if (!isFirst || seqCounter >= tmpSeqCounter) {
						int seqEndMinutes = beginSleepMinutes
								+ (seqCounter - tmpSeqCounter + 1) * chunck;
						SleepItem sleepItem = new SleepItem();
						sleepItem.setItemDate(dSleep);
						sleepItem.setStartMinutes(beginSleepMinutes);
						sleepItem.setEndMinutes(seqEndMinutes);
						sleepItem.setSleepValue(1);
						if (this.getCallback() != null) {
							this.getCallback().onSleepItem(sleepItem);
						}
						beginSleepMinutes = seqEndMinutes;
						// the run's earlier samples open the new segment
						seqCounter = tmpSeqCounter - 1;
					} else {
						isFirst = false;
					}
					isSeqZeroState = true;
				}

				// the last value is a low sample
				if (i == sleepData.length - 1) {
					SleepItem sleepItem = new SleepItem();
					sleepItem.setItemDate(dSleep);
					sleepItem.setStartMinutes(beginSleepMinutes);
					// The final sample belongs to the open segment, hence seqCounter + 1.
					int endSleepMinutes = beginSleepMinutes
							+ (seqCounter + 1) * chunck;
					sleepItem.setEndMinutes(endSleepMinutes);
					sleepItem.setSleepValue(0);
					if (this.getCallback() != null) {
						this.getCallback().onSleepItem(sleepItem);
					}
					break;
				}
			} else {
				// a higher sample ends the run of low samples
				if (isSeqZeroState) {
					// The closed segment spans seqCounter samples of 5 minutes, e.g. 4 samples
					// give 20 minutes.
					int seqEndMinutes = beginSleepMinutes + (seqCounter)
							* chunck;
					SleepItem sleepItem = new SleepItem();
					sleepItem.setItemDate(dSleep);
					sleepItem.setStartMinutes(beginSleepMinutes);
					sleepItem.setEndMinutes(seqEndMinutes);
					sleepItem.setSleepValue(0);
					if (this.getCallback() != null) {
						this.getCallback().onSleepItem(sleepItem);
					}
					isSeqZeroState = false;
					beginSleepMinutes = seqEndMinutes;
					seqCounter = 0;
				}
				if (i == sleepData.length - 1) {
					SleepItem lastSleepItem = new SleepItem();
					lastSleepItem.setItemDate(dSleep);
					lastSleepItem.setStartMinutes(beginSleepMinutes);
					int endSleepMinutes = beginSleepMinutes
							+ (seqCounter + 1) * chunck;
					lastSleepItem.setEndMinutes(endSleepMinutes);
					lastSleepItem.setSleepValue(1);
					if (this.getCallback() != null) {
						this.getCallback().onSleepItem(lastSleepItem);
					}
					break;
				}
				tmpSeqCounter = 0;
			}
			// Counts this sample into the open segment.
			seqCounter += 1;
		}
	}

	final void sendTimeSync() {
		byte[] time = new byte[7];
	    time[0] = (byte) 0xE2;     // 包头
	    time[1] = (byte) 0x01;
        Calendar calendar = Calendar.getInstance();
		// Zone offset in seconds at the current instant, daylight saving included, e.g. 28800 for
		// UTC+8.
		long timeOffset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 1000;
	    // Epoch seconds plus the offset give seconds counted on local time, the clock
	    // readTimestamp decodes.
	    long now = (calendar.getTimeInMillis() / 1000L) + timeOffset;
        Log.d(logTag,"Time Zone offset:"+timeOffset);
	    // Bytes 2..5 carry the count big-endian, and byte 6 the checksum of bytes 0..5.
	    byte timeByte[] = longToFourBytes(now, 4);
	    for (int i = 0; i < timeByte.length; i++) {
	        time[i + 2] = timeByte[i];
	    }
	    time[6] = (byte) (checksum(time, time.length - 1));
        writeDataToDevice(time);
	}

	/**
	 * Concatenates chunks in arrival order, e.g. chunks of 17 and 5 bytes give one 22-byte record
	 * whose timestamp sits at offset 0.
	 */
	final byte[] assembleReceivedData() {
		int newDataSize = 0;
		for (int i = 0; i < receivedChunks.size(); i++) {
			newDataSize += receivedChunks.get(i).length;
		}
		byte[] newData = new byte[newDataSize];
		int destStart = 0;
		for (int j = 0; j < receivedChunks.size(); j++) {
			byte[] stepData = receivedChunks.get(j);
			System.arraycopy(stepData, 0, newData, destStart, stepData.length);
			destStart += stepData.length;
		}
		return newData;
	}

	@Override
	public final void reset() {
		// Closes the current connection; the static field still refers to it until the next
		// connect replaces it.
		super.reset();
		if (gatt != null) {
			AppLog.debug("device_log", "disconnect>>>>");
			gatt.close();
		}
	}

	@Override
	public final boolean initialize(Context context, ConnectCallback callback) {
		super.initialize(context, callback);
		reset();
		// The string from currentDevice.getDeviceVersion() is used as the Bluetooth address.
		BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(currentDevice.getDeviceVersion());
		if (device == null) {
			Log.w(logTag, "Device not found.  Unable to connect.");
		}
		// autoConnect is false, so this is one direct attempt; its outcome arrives through
		// gattCallback, and true is returned as soon as it starts.
		gatt = device.connectGatt(context, false, gattCallback);
		return true;
	}

	@Override
	public final boolean initialize(Context context, ConnectCallback callback,
			SyncCallback progressListener) {
		// Stores the listener called at the end of a sync, then connects through the two-argument
		// overload.
		this.progressListener = progressListener;
		this.appContext = context;
		this.dataListener = callback;
		return initialize(context, callback);
	}

}
