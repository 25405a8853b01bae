/*
 * Drives a Bluetooth LE wristband over one GATT link. It builds fixed-layout command packets
 * (sleep and sport settings, alarms, user data, text and call notices) and writes them to the
 * write characteristic, and it turns the notification bytes the band sends into sport and sleep
 * items. A sync runs as follows: initialize posts a T2ConnectTask on the main looper, and incoming
 * packets pass through readDeviceData into syncDataBuffer. splitPackets then cuts that buffer into
 * 6-byte items, parseSleepPackets turns the items into SportItem and SleepItem callbacks, and
 * splitCrossMidnightSleep splits stored sleep items that pass midnight. The GATT handle, the write
 * and read characteristics and the active device are static, so all users of the single
 * getInstance object share them. The per-sync buffers and counters stay until resetState clears
 * them.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.ContactUtils;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 蓝牙手环入口类
 *
 */
public final class BleObandDevice extends ObandDevice implements Comparable<ObandDevice> {
	static String logTag = "jason_log";

	// 返回消息
	static String mobileNumTips = "";
	static String messageTitleTips = "";
	String messageDetailTips;
	String mobileNumText;
	String messageTitleText;
	String messageDetailText;

	static String LOG_TAG = logTag;

	// The T2 band's service UUIDs (command/data, version, battery), unset: the command/data
	// service's UUID is not in the code.
	static String commandServiceUuid;
	static String deviceInfoServiceUuid;
	static String batteryServiceUuid;

	// 特征的完整UUID, 在发现服务时找到: ffd1 命令, ffd2 数据, ffd3 控制, 2a26 版本, 2a19 电量
	String commandCharUuid;
	String dataCharUuid;
	String controlCharUuid;
	String versionCharUuid;
	static String batteryCharUuid;

	/**
	 * Created lazily by getInstance and never replaced; the context passed to getInstance is not
	 * stored.
	 */
	private static BleObandDevice instance;
	/** The band being synced; its settings are the ones written. */
	static ObandDevice activeDevice;
	static Context prefContext;
	Context alarmPrefContext;
	Context appContext;
	ConnectCallback resultCallback;
	boolean connected;
	/**
	 * Created on the first disconnect and reused afterwards; later disconnects only wake it.
	 */
	ReconnectThread syncThread;
	/**
	 * -1 comes from the four-argument connect; connect(..., mode) overwrites it before each
	 * initialize.
	 */
	int syncMode = -1;
	private boolean fullSync;
	int expectedLength;
	List<Byte> rawPackets = new ArrayList<Byte>();
	List<Byte> packetBuffer = new ArrayList<Byte>();
	List<Byte> receivedBytes = new ArrayList<Byte>();
	List<Byte[]> validPackets = new ArrayList<Byte[]>();

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	static BluetoothGatt gatt;

	static BluetoothGattCharacteristic writeCharacteristic;
	BluetoothGattCharacteristic notifyCharacteristic;
	BluetoothGattCharacteristic sensorCharacteristic;
	BluetoothGattCharacteristic controlCharacteristic;
	static BluetoothGattCharacteristic readCharacteristic;

	// 设备连接状态
	private boolean deviceConnected = true;

	// 命令类型
	private CommandType commandType = CommandType.WriteUserToDevice;

	// 开机类型
	StartType startType = StartType.InstructionIndicateOn;

	// 同步次数标签
	int sampleCount = 0;
	// 同步分钟标签
	int elapsedMinutes = 0;

	// 数据发送后因错误重传所需List
	List<Byte[]> sendingDataItems = new ArrayList<Byte[]>();
	List<Byte[]> sentDataItems = new ArrayList<Byte[]>();

	// 标记是否为深睡眠
	private boolean isDeepSleep = true;

	// 标记是否第一个睡眠dataitem
	boolean firstSleepItem = true;

	// 同步进度Listener
	SyncCallback syncListener;

	/**
	 * Set to the current time on every data packet, and then moved per item by parseSleepPackets.
	 * It stays null until the first packet arrives, so parseSleepPackets needs readDeviceData to
	 * have run first.
	 */
	Calendar calendar;

	// 初次同步，主线程Handler
	private Handler mainHandler;

	// 同步数据所需标签
	boolean readBegin = false;

	/**
	 * Payload bytes of every packet of one sync in arrival order, with the packet headers already
	 * stripped. splitPackets reads it, and only resetState empties it.
	 */
	List<Byte> syncDataBuffer = new ArrayList<Byte>();

	// 已去除校验位同步数据集合
	List<Byte[]> completeDataItems = new ArrayList<Byte[]>();

	// 睡眠开始分钟
	private int sleepStartMinute;
	// 睡眠结束分钟
	private int sleepEndMinute;
	// 保存第一个sleepitem
	private SleepItem firtSleepItem;
	// 最后一个有效数据中断
	private Byte[] lastDataItem = null;
	// 标记是否第一次保存睡眠开始分钟
	private boolean isFirstSave = true;

	// 标记是否需要记录第一个sleepitem
	private boolean isfirstread = true;

	// 已读数据包计数
	int dataItemIndex = 1;

	/**
	 * Receives every event of the GATT link and is given this device, so its handlers act on this
	 * object's fields.
	 */
	BluetoothGattCallback gattCallback = new BleGattCallback(this);

	/**
	 * 写数据
	 * 
	 * @param data
	 * @param characteristic
	 */
	private void writeDataToDevice(byte[] data,
			BluetoothGattCharacteristic characteristic) {
		// The value must be set on the characteristic before writeCharacteristic, which only
		// starts an asynchronous write and reads the value already set.
		characteristic.setValue(data);
		AppLog.debug(logTag, "writeDataToDevice:" + HexUtils.toHexString(data) + ","
				+ "UUID:" + characteristic.getUuid().toString());
		// False means Android did not start the write; this is only logged, and the packet is not
		// resent or queued.
		boolean writeStatus = gatt.writeCharacteristic(characteristic);
		if (writeStatus == false)
			AppLog.debug(logTag, "writeDataToDevice failed");
	}

	/**
	 * 读取设备回传数据，首包前13字节为头信息，之后的包去掉首字节
	 * 
	 * @param characteristic
	 */
	void readDeviceData(BluetoothGattCharacteristic characteristic) {
		// Each notification packet is either a first packet (head byte 0 or 128) with a 13-byte
		// header, or a continuation packet whose first byte is dropped. Example: a 20-byte first
		// packet adds 7 payload bytes to syncDataBuffer, and each later 20-byte packet adds 19.
		byte[] data = characteristic.getValue();
		calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTime(new Date());
		// Null or empty packets are skipped entirely: they neither advance dataItemIndex nor
		// report progress.
		if (data != null && data.length > 0) {
			dataItemIndex++;
			String hexData = HexUtils.toHexString(data);
			DebugLog.log("readDeviceData===" + hexData);
			AppLog.info("jason_log", hexData);
			AppLog.debug(logTag, "readDeviceData:" + hexData + ",UUID:"
					+ characteristic.getUuid().toString());
			AppLog.verbose(logTag, "data.length====" + data.length);

			byte[] head = new byte[] { data[0] };
			// Any head byte other than 0 or 128 marks a continuation packet.
			if (ByteUtils.toInt(head) != 0 && ByteUtils.toInt(head) != 128) {
				byte[] content = new byte[data.length - 1];
				for (int i = 1; i < data.length; i++) {
					content[i - 1] = data[i];
				}
				if (content.length > 0) {
					for (int i = 0; i < content.length; i++) {
						syncDataBuffer.add(content[i]);
					}
				}
			} else {
				// A first packet must be at least 13 bytes long, or this size is negative and the
				// allocation throws.
				byte[] firstData = new byte[data.length - 13];
				for (int i = 13; i < data.length; i++) {
					firstData[i - 13] = data[i];
				}
				DebugLog.log("firstData====" + HexUtils.toHexString(firstData));
				if (firstData.length > 0) {
					for (int i = 0; i < firstData.length; i++) {
						syncDataBuffer.add(firstData[i]);
					}
				}

				// Header bytes 1–4 and 5–8 hold two 4-byte counts, reported through onProgress;
				// their byte order is whatever ByteUtils.toInt reads.
				byte[] firstTotalBytes = new byte[4];
				for (int i = 0; i < firstTotalBytes.length; i++) {
					firstTotalBytes[i] = data[i + 1];
				}
				int firstTotal = ByteUtils.toInt(firstTotalBytes);

				byte[] secondTotalBytes = new byte[4];
				for (int i = 4; i < 8; i++) {
					secondTotalBytes[i - 4] = data[i + 1];
				}
				int secondTotal = ByteUtils.toInt(secondTotalBytes);

				AppLog.warn("jason_log", "total:" + firstTotal + "" + secondTotal);
				if (syncListener != null) {
					syncListener.onProgress(firstTotal, secondTotal);
				}
			}

			// Progress assumes 19 payload bytes per packet after the first, over sampleCount − 14
			// bytes in all. Example: sampleCount 204 gives a divisor of 190, so the first packet
			// (index 2) reports 0 and the second (index 3) reports 19/190 = 0.1. Values are capped
			// at 1.0. A sampleCount of 14 would divide by zero, so 1.0 is reported directly.
			if (syncListener != null) {
				if (sampleCount == 14) {
					syncListener.onDistance(1.0);
				} else {
					double progress = ((dataItemIndex - 1) * 19.0 - 19.0)
							/ (sampleCount - 14);
					if (progress > 1.0)
						progress = 1.0;
					syncListener.onDistance(progress);
				}
			}

			// The first packet of a sync triggers one read of the read characteristic. readBegin
			// keeps later packets from repeating the read until resetState or resetReadFlag clears
			// it.
			if (!readBegin) {
				readCharacteristic();
				readBegin = true;
			}
		}
	}

	/**
	 * Returns the contact name found for the number, or the text itself when the lookup gives an
	 * empty or null name; the lookup runs twice when a name is found.
	 */
	private static String resloveString(String text) {
		return !TextUtils.isEmpty(ContactUtils.getContactName(context, text)) ? ContactUtils
				.getContactName(context, text) : text;
	}

	/**
	 * request data sync from device.
	 */
	public void sendStopCommand() {
		writeDataToDevice(new byte[] {}, writeCharacteristic);

	}

	public void sendCancelCommand() {
		writeDataToDevice(new byte[] {}, writeCharacteristic);
	}

	/**
	 * 将同步数据按6字节分组为有效数据项
	 */
	public void splitPackets() {
		// Finds the last non-zero byte from the end and rounds its index up to the end of its
		// 6-byte item, capped at the last index. Example: size 20 and last non-zero at 13 gives
		// 13/6*6+5 = 17, so bytes 0–17 form three items. If the last non-zero byte is at 19, the
		// cap gives 19; three items are formed and the trailing 2 bytes are dropped.
		if (syncDataBuffer != null && syncDataBuffer.size() > 0) {
			int validByteCount = 0;
			for (int i = syncDataBuffer.size() - 1; i >= 0; i--) {
				if (ByteUtils.toInt(new byte[] { syncDataBuffer.get(i) }) != 0) {
					// The data ends with the item that holds the last non-zero byte.
					validByteCount = Math.min(i / 6 * 6 + 5, syncDataBuffer.size() - 1);
					break;
				}
			}
			// Only complete 6-byte groups reach completeDataItems. With an all-zero buffer,
			// validByteCount stays 0, a single byte is collected and no item is made.
			List<Byte> itemlist = new ArrayList<Byte>();
			for (int i = 0; i < validByteCount + 1; i++) {
				itemlist.add(syncDataBuffer.get(i));
				if (itemlist.size() == 6) {
					// completeDataItems is not cleared here, so a second call without resetState
					// appends the same items again.
					completeDataItems.add(itemlist.toArray(new Byte[itemlist
							.size()]));
					DebugLog.log("validdataitem==="
							+ HexUtils.toHex(itemlist.toArray(new Byte[itemlist
									.size()])));
					itemlist.clear();
				}
			}
		}

	}

	/**
	 * 同步有效数据，处理完成之后，会有sleepitem回传
	 */
	public void parseSleepPackets() {
		// Items whose byte 1 has bit 0x80 set are step data; all others are sleep samples. Each
		// item stands for 5 minutes.
		if (completeDataItems != null && completeDataItems.size() > 0) {

			// 初始化睡眠开始分钟
			sleepStartMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60
					+ calendar.get(Calendar.MINUTE);
			sleepEndMinute = sleepStartMinute;

			// Walks back to the last sleep sample, skipping step items; index 0 is never chosen,
			// so a single item leaves lastDataItem as it was.
			for (int i = completeDataItems.size() - 1; i >= 0; i--) {
				Byte[] dataitem = completeDataItems.get(i);

				if ((dataitem[1] & 0x80) == 0x80 || i == 0) {

				} else {
					// 获取最后一个有效数据项
					lastDataItem = dataitem;
					break;
				}
			}

			// Decides how the sample list ends. If the last sleep sample is all zeros, an empty
			// marker is appended and skipped below. Otherwise an all-zero sample is appended; it
			// parses as deep sleep, so a light phase still open at the end is closed and emitted.
			if (lastDataItem != null) {
				byte[] x = new byte[] { lastDataItem[0], lastDataItem[1] };
				byte[] y = new byte[] { lastDataItem[2], lastDataItem[3] };
				byte[] z = new byte[] { lastDataItem[4], lastDataItem[5] };

				int xInt = ByteUtils.toInt(x);
				int yInt = ByteUtils.toInt(y);
				int zInt = ByteUtils.toInt(z);

				if (xInt == 0 && yInt == 0 && zInt == 0) { // 到了最后一条数据
					Byte[] blankdataitem = {};
					completeDataItems.add(blankdataitem);
				} else {
					Byte[] blankdataitem = { 0, 0, 0, 0, 0, 0 };
					completeDataItems.add(blankdataitem);
				}

			}

			// Each item's time is now minus ((sampleCount − 14)/6*5 − elapsedMinutes), using
			// integer division. Example: sampleCount 74 puts the first item 50 minutes back and
			// the next one 45, because elapsedMinutes grows by 5 per item.
			for (int i = 0; i < completeDataItems.size(); i++) {

				Byte[] dataitem = completeDataItems.get(i);
				if (dataitem.length == 0) // the empty item added after an all-zero last item
					continue;

				if ((dataitem[1] & 0x80) == 0x80) { // 代步数据

					// Clears the flag in place, so the stored item now reads as a sleep sample if
					// the list is parsed again.
					dataitem[1] = (byte) (dataitem[1] ^ 0x80);

					DebugLog.log("stepDataitem=====" + HexUtils.toHex(dataitem));

					DebugLog.log("stepdataminute===" + elapsedMinutes);

					calendar.setTime(new Date());
					calendar.add(Calendar.MINUTE,
							-((sampleCount - 14) / 6 * 5 - elapsedMinutes));

					byte[] x = new byte[] { dataitem[0], dataitem[1] };
					byte[] y = new byte[] { dataitem[2], dataitem[3] };
					byte[] z = new byte[] { dataitem[4], dataitem[5] };
					// x is the step count, and y minus 32768 is the calorie value; z is read but
					// not stored.
					int stepIntX = ByteUtils.toInt(x); // 代步健int值
					int calorieIntY = ByteUtils.toInt(y) - 32768; // 卡路里int值
					int distanceIntZ = ByteUtils.toInt(z);

					SportItem sportItem = new SportItem();
					sportItem.setCalorie(calorieIntY + "");
					sportItem.setHour(calendar.get(Calendar.HOUR_OF_DAY));
					// Builds a zero-padded yyyy-MM-dd string and parses it back, so the item keeps
					// only the calendar day of its time.
					StringBuilder stepItemDate = new StringBuilder();
					stepItemDate
							.append(calendar.get(Calendar.YEAR))
							.append("-")
							.append(
									((calendar.get(Calendar.MONTH) + 1) < 10) ? ("0" + (calendar
											.get(Calendar.MONTH) + 1))
											: (calendar.get(Calendar.MONTH) + 1))
							.append("-")
							.append(
									(calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar
											.get(Calendar.DAY_OF_MONTH))
											: calendar
													.get(Calendar.DAY_OF_MONTH));
					sportItem.setItemDate(HexUtils.parseDate(stepItemDate.toString(),
							"yyyy-MM-dd"));
					sportItem.setStepCount(stepIntX);

					DebugLog.log("stepitem.stepCount===" + stepIntX);
					DebugLog.log("stepitem.itemdate===" + stepItemDate.toString());

					if (getCallback() != null)
						getCallback().onSportItem(sportItem);

					// Advanced after the timestamp is taken, so the item's time uses the minutes
					// counted before it.
					elapsedMinutes = elapsedMinutes + 5;

				} else { // 睡眠数据
					DebugLog.log("sleepDataitem=====" + HexUtils.toHex(dataitem));
					DebugLog.log("sleepdataminute===" + elapsedMinutes);
					// The first sleep sample only seeds isDeepSleep from its own values, so it
					// never closes a segment.
					if (firstSleepItem == true) {

						byte[] x = new byte[] { dataitem[0], dataitem[1] };
						byte[] y = new byte[] { dataitem[2], dataitem[3] };
						byte[] z = new byte[] { dataitem[4], dataitem[5] };

						int xInt = ByteUtils.toInt(x);
						int yInt = ByteUtils.toInt(y);
						int zInt = ByteUtils.toInt(z);
						// 判断是否深度睡眠
						if (xInt <= 10 && yInt <= 10 && zInt <= 10) {
							isDeepSleep = true;
						} else {
							isDeepSleep = false;

						}
						firstSleepItem = false;

					}

					calendar.setTime(new Date());
					calendar.add(Calendar.MINUTE,
							-((sampleCount - 14) / 6 * 5 - elapsedMinutes));

					byte[] x = new byte[] { dataitem[0], dataitem[1] };
					byte[] y = new byte[] { dataitem[2], dataitem[3] };
					byte[] z = new byte[] { dataitem[4], dataitem[5] };

					int xInt = ByteUtils.toInt(x);
					int yInt = ByteUtils.toInt(y);
					int zInt = ByteUtils.toInt(z);

					AppLog.verbose(logTag, "sleepIntX=====" + xInt);
					AppLog.verbose(logTag, "sleepIntY=====" + yInt);
					AppLog.verbose(logTag, "sleepIntZ=====" + zInt);

					// A sample is deep only when all three values are ≤ 10. Example: (3, 8, 2) is
					// deep, while (3, 11, 2) is light.
					if (xInt <= 10 && yInt <= 10 && zInt <= 10) { // 深睡眠状态
						elapsedMinutes = elapsedMinutes + 5;

						sleepEndMinute = calendar.get(Calendar.HOUR_OF_DAY)
								* 60 + calendar.get(Calendar.MINUTE);
						// Only the very first sleep sample resets the start minute; the flag is
						// not cleared by resetState.
						if (isFirstSave == true) {
							sleepStartMinute = sleepEndMinute;
							isFirstSave = false;
						}

						// 由浅睡切换时保存浅睡段
						if (isDeepSleep == false) {
							SleepItem sleepitem = new SleepItem();
							sleepitem.setEndMinutes(sleepEndMinute);

							StringBuilder sleepItemDate = new StringBuilder();
							sleepItemDate
									.append(calendar.get(Calendar.YEAR))
									.append("-")
									.append(
											((calendar.get(Calendar.MONTH) + 1) < 10) ? ("0" + (calendar
													.get(Calendar.MONTH) + 1))
													: (calendar
															.get(Calendar.MONTH) + 1))
									.append("-")
									.append(
											(calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar
													.get(Calendar.DAY_OF_MONTH))
													: calendar
															.get(Calendar.DAY_OF_MONTH));
							sleepitem.setItemDate(HexUtils.parseDate(sleepItemDate
									.toString(), "yyyy-MM-dd"));
							sleepitem.setSleepValue(1);
							sleepitem.setStartMinutes(sleepStartMinute);
							// The next segment starts where this one ended, so the emitted
							// segments follow one another without gaps.
							sleepStartMinute = sleepEndMinute;
							DebugLog.log("isDeepSleep=====" + isDeepSleep);
							if (getCallback() != null) {
								// The first emitted item is kept, only when a callback is set, as
								// the start date for splitCrossMidnightSleep.
								if (isfirstread == true) {
									firtSleepItem = sleepitem;
									isfirstread = false;
								}
								DebugLog.log("sleepitem.startminlight==="
										+ sleepStartMinute);
								DebugLog.log("sleepitem.endminlight===" + sleepEndMinute);
								DebugLog.log("sleepitem.itemdate==="
										+ sleepItemDate.toString());
								getCallback().onSleepItem(sleepitem);
							}

						}

						isDeepSleep = true;

					} else { // 浅睡眠状态
						elapsedMinutes = elapsedMinutes + 5;

						sleepEndMinute = calendar.get(Calendar.HOUR_OF_DAY)
								* 60 + calendar.get(Calendar.MINUTE);
						if (isFirstSave == true) {
							sleepStartMinute = sleepEndMinute;
							isFirstSave = false;
						}

						// A switch from deep to light closes the deep segment, with sleep value 0
						// and the same start and end rules.
						if (isDeepSleep == true) {
							SleepItem sleepitem = new SleepItem();
							sleepitem.setEndMinutes(sleepEndMinute);

							StringBuilder sleepItemDate = new StringBuilder();

							sleepItemDate
									.append(calendar.get(Calendar.YEAR))
									.append("-")
									.append(
											((calendar.get(Calendar.MONTH) + 1) < 10) ? ("0" + (calendar
													.get(Calendar.MONTH) + 1))
													: (calendar
															.get(Calendar.MONTH) + 1))
									.append("-")
									.append(
											(calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar
													.get(Calendar.DAY_OF_MONTH))
													: calendar
															.get(Calendar.DAY_OF_MONTH));
							sleepitem.setItemDate(HexUtils.parseDate(sleepItemDate
									.toString(), "yyyy-MM-dd"));
							sleepitem.setSleepValue(0);
							sleepitem.setStartMinutes(sleepStartMinute);
							sleepStartMinute = sleepEndMinute;
							DebugLog.log("isDeepSleep=====" + isDeepSleep);
							if (getCallback() != null) {
								if (isfirstread == true) {
									firtSleepItem = sleepitem;
									isfirstread = false;
								}
								DebugLog.log("sleepitem.startmindeep==="
										+ sleepStartMinute);
								DebugLog.log("sleepitem.endmindeep===" + sleepEndMinute);
								DebugLog.log("sleepitem.itemdate==="
										+ sleepItemDate.toString());
								getCallback().onSleepItem(sleepitem);
							}

						}

						isDeepSleep = false;
					}
				}

			}

		}
	}

	/**
	 * 睡眠跨夜数据分割
	 */
	public void splitCrossMidnightSleep() {

		// Needs firtSleepItem from parseSleepPackets; without it nothing is split. Stored items of
		// the current user, from that item's date to now, are scanned for start > end, which marks
		// a segment passing midnight.
		DebugLog.log("firstSleepItem ======" + firtSleepItem);

		if (firtSleepItem != null) {

			DatabaseManager databaseManager = new DatabaseManager(context);
			List<SleepItem> sleepItemList = DatabaseManager.getSleepItemsInDateRange(
					firtSleepItem.getItemDate(), new Date(),
					PrefUtils.getString(context, "currentuserid"));

			if (sleepItemList != null && sleepItemList.size() > 0) {
				for (int i = 0; i < sleepItemList.size(); i++) {
					SleepItem sleepItem = sleepItemList.get(i);

					// Example: start 1380 and end 90 on day D become 1380–1440 dated D−1 and 0–90
					// dated D. The two new rows are inserted before the original is deleted by its
					// id.
					if (sleepItem.getStartMinutes() > sleepItem.getEndMinutes()) {

						SleepItem beforeMidnight = new SleepItem();
						beforeMidnight.setEndMinutes(1440);// 当日睡眠结束时间为1440分钟
						beforeMidnight.setItemDate(HexUtils.getDateDaysBefore(HexUtils.dateFormat
								.format(sleepItem.getItemDate()), 1));
						beforeMidnight.setSleepValue(sleepItem.getSleepValue());
						beforeMidnight.setStartMinutes(sleepItem
								.getStartMinutes());
						beforeMidnight.setUserId(PrefUtils.getString(context,
								"currentuserid"));
						databaseManager.insertSleepItem(beforeMidnight);

						SleepItem afterMidnight = new SleepItem();
						afterMidnight.setEndMinutes(sleepItem.getEndMinutes());
						afterMidnight.setItemDate(sleepItem.getItemDate());
						afterMidnight.setSleepValue(sleepItem.getSleepValue());
						afterMidnight.setStartMinutes(0);
						afterMidnight.setUserId(PrefUtils.getString(context,
								"currentuserid"));
						databaseManager.insertSleepItem(afterMidnight);

						DatabaseManager.deleteSleepItem(PrefUtils.getString(context,
								"currentuserid"), sleepItem.getId());
					}

				}

			}
		}

	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized BleObandDevice getInstance(Context context) {
		if (instance == null) {
			instance = new BleObandDevice();
		}
		return instance;
	}

	/**
	 * Static, so it changes the device used by every caller of this class.
	 */
	public static void setDevice(ObandDevice device) {
		activeDevice = device;
	}

	public ObandDevice getActiveDevice() {
		return activeDevice;
	}

	public void setDataListener(SyncCallback syncCallback) {
		syncListener = syncCallback;
	}

	public void setConnectListener(ConnectCallback connectCallback) {
		setCallback(connectCallback);
	}

	public void setFullSync(boolean fullSync) {
		this.fullSync = fullSync;
	}

	static void setFullSync(BleObandDevice device, boolean fullSync) {
		device.fullSync = fullSync;
	}

	static void setSyncMode(BleObandDevice device, int mode) {
		device.syncMode = mode;
	}

	/**
	 * Connects and syncs; isFirstSync asks the band for all it holds.
	 */
	public boolean connect(Context context, boolean isFirstSync,
			ConnectCallback connectCallback, SyncCallback syncCallback) {
		return connect(context, isFirstSync, connectCallback, syncCallback, -1);
	}

	/**
	 * With a mode other than -1 the link is only set up, and event 25 is posted once it is.
	 */
	public boolean connect(Context context, boolean isFirstSync,
			ConnectCallback connectCallback, SyncCallback syncCallback, int mode) {
		// Stored before initialize so the posted connect task and later callbacks see this sync's
		// settings.
		fullSync = isFirstSync;
		syncMode = mode;
		return initialize(context, connectCallback, syncCallback);
	}

	/**
	 * The descriptors are set up: the settings are written, each reply moving on to the next
	 * (BleGattCallback), and the data is asked for last.
	 */
	public void handleConnected() {
		// Publishes the device app-wide. The alarm write is the first step of the settings chain
		// that the replies drive.
		ObandApplication.connectedDevice = activeDevice;
		sendAlarms();
	}

	static void handleDataPacket(BleObandDevice device, BluetoothGattCharacteristic characteristic) {
		device.readDeviceData(characteristic);
	}

	static void handleDisconnect(BleObandDevice device) {
		// During an OTA action a disconnect starts no reconnect.
		if (device.action != null && device.action.equals(Action.OTA)) {
			return;
		}
		if (device.syncThread == null) {
			device.syncThread = new ReconnectThread(device);
			device.syncThread.start();
		} else {
			// notifyAll needs the thread's monitor, so it is called while holding that lock.
			synchronized (device.syncThread) {
				device.syncThread.notifyAll();
			}
		}
	}

	/** Reads the battery level; it comes back as SyncEvent 13. */
	public void requestNotify() {
		DescriptorWriter.readCharacteristic(gatt, notifyCharacteristic);
	}

	public void resetReadFlag(boolean readBegin) {
		this.readBegin = readBegin;
	}

	/** Clears what one sync gathered, for the next. */
	void resetState() {
		// Only the buffers and counters are cleared; sampleCount, the sleep-state flags and
		// firtSleepItem keep their values.
		syncDataBuffer.clear();
		completeDataItems.clear();
		dataItemIndex = 1;
		elapsedMinutes = 0;
		readBegin = false;
	}

	@Override
	public void reset() {
		// The GATT handle is static, so closing and nulling it here ends the link for every user;
		// a later initialize opens a new one.
		super.reset();
		if (gatt != null) {
			AppLog.info("jason_log", "close connect>>>>>>>>>>>>");
			gatt.close();
			gatt = null;
		}
	}

	@Override
	public boolean initialize(final Context context, Action actionType,
			ConnectCallback connectCallback) {

		super.initialize(context, actionType, connectCallback);
		appContext = context;
		alarmPrefContext = context;
		prefContext = context;
		resultCallback = connectCallback;
		startType = StartType.InstructionIndicateOn;

		bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// The value of activeDevice.getDeviceVersion() is the Bluetooth address given to
		// getRemoteDevice, so it must be set before connecting.
		if (bluetoothAdapter == null || activeDevice == null || activeDevice.getDeviceVersion() == null) {
			AppLog.warn(logTag,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(activeDevice.getDeviceVersion());
		// A null device is only logged; the connect task is still posted with it.
		if (device == null) {
			AppLog.warn(logTag,
					"Device not found.  Unable to connect.");
		}

		// A new main-looper Handler is made on each call, so the connection always starts on the
		// main thread.
		mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new T2ConnectTask(this, device, context));

		// The connection is made later on the main looper; true only means it was scheduled.
		return true;
	}

	@Override
	public boolean initialize(Context context, ConnectCallback connectCallback) {

		// Without an explicit action, a connection is a data sync.
		return initialize(context, Action.SyncData, connectCallback);
	}

	@Override
	public boolean initialize(Context context,
			ConnectCallback connectCallback, SyncCallback syncCallback) {
		syncListener = syncCallback;
		return initialize(context, Action.SyncData, connectCallback);
	}

	/**
	 * use to write sleep setting to device.
	 */
	public void sendSleepSetting() {

		SleepSetting sleepSetting = activeDevice.getSleepSetting();
		byte[] sleepSettingCommand = new byte[8];
		sleepSettingCommand[0] = (byte) 0xFC;
		sleepSettingCommand[1] = 0x01;
		sleepSettingCommand[2] = 0x00;
		if (sleepSetting != null) {
			// Times are minutes of the day, split into hour and minute bytes. Example: 1350 gives
			// 22 and 30.
			sleepSettingCommand[3] = (byte) (sleepSetting.getStartTime() / 60);
			sleepSettingCommand[4] = (byte) (sleepSetting.getStartTime() % 60);

			sleepSettingCommand[5] = (byte) (sleepSetting.getEndTime() / 60);
			sleepSettingCommand[6] = (byte) (sleepSetting.getEndTime() % 60);

			// getIsOpen() == 0 writes 1 in the last byte, and any other value writes 0.
			if (sleepSetting.getIsOpen() == 0)
				sleepSettingCommand[7] = 1;
			else
				sleepSettingCommand[7] = 0;
		} else {
			// Without a sleep setting, the whole body is zeros.
			sleepSettingCommand[3] = 0;
			sleepSettingCommand[4] = 0;

			sleepSettingCommand[5] = 0;
			sleepSettingCommand[6] = 0;

			sleepSettingCommand[7] = 0;
		}

		DebugLog.log("writesleepsettingtoDevice===" + HexUtils.toHexString(sleepSettingCommand));

		writeDataToDevice(sleepSettingCommand, writeCharacteristic);

	}

	public void readCharacteristic() {
		// Before a connection, or after reset, gatt is null and nothing is read.
		if (gatt == null) {
			return;
		}
		DescriptorWriter.readCharacteristic(gatt,
				readCharacteristic);
		AppLog.warn("jason_log", "read........");
	}

	/**
	 * use to send text message to device
	 * 
	 * @param text
	 *            text from caller text message deliver app.
	 */
	public void sendMessageText(String text) {

		try {

			// Packs a 3-byte header and as many UTF-8 text bytes as fit; when
			// HexUtils.charCount(text) exceeds 7, the packet is one byte shorter. copyOfRange pads
			// with zeros, so "Hello" fills 5 of 17 text bytes. Longer text is cut at the byte
			// limit, which can split a multi-byte character.
			if (!TextUtils.isEmpty(text)) {
				byte[] textbyte = null;
				byte[] messageCommand = null;
				byte[] messageCommandcontent = null;

				if (HexUtils.charCount(text) > 7)
					messageCommand = new byte[19];
				else
					messageCommand = new byte[20];

				textbyte = text.getBytes("utf-8");

				if (textbyte != null) {
					messageCommand[0] = (byte) 0xE3;
					messageCommand[1] = 0x01;
					messageCommand[2] = 0x00;

					messageCommandcontent = Arrays.copyOfRange(textbyte, 0,
							messageCommand.length - 3);

					for (int i = 3; i < messageCommand.length; i++) {
						messageCommand[i] = messageCommandcontent[i - 3];
					}
					writeDataToDevice(messageCommand, writeCharacteristic);
				}

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * use to send ota command to update firmware
	 */
	public void sendOtaStart() {
		byte[] otaCommand = {};

		DebugLog.log("writeOTACommendToDevice====" + HexUtils.toHexString(otaCommand));

		writeDataToDevice(otaCommand, writeCharacteristic);
	}

	/**
	 * use to send sport remind to device
	 */
	public void sendSportRemind() {

		// Only the first remind item is sent; with no items, nothing is written.
		if (activeDevice.getSportRemindItems() != null && activeDevice.getSportRemindItems().size() > 0) {
			SportRemindItem sportRemindItem = activeDevice.getSportRemindItems().get(0);

			// getIsOpen() == 0 sends start and end hour and minute, a fixed 0 and the spacing as a
			// 9-byte packet; any other value sends an empty packet.
			if (sportRemindItem.getIsOpen() == 0) {
				byte[] remindCommand = {};

				remindCommand = new byte[9];
				remindCommand[0] = (byte) 0xFD;
				remindCommand[1] = 0x01;
				remindCommand[2] = 0x00;

				remindCommand[3] = (byte) sportRemindItem.getStartHour();
				remindCommand[4] = (byte) sportRemindItem.getStartMin();

				remindCommand[5] = (byte) sportRemindItem.getEndHour();
				remindCommand[6] = (byte) sportRemindItem.getEndMin();

				remindCommand[7] = 0;
				remindCommand[8] = (byte) sportRemindItem.getSpacing();

				DebugLog.log("writesportremindtodevice====" + HexUtils.toHexString(remindCommand));
				writeDataToDevice(remindCommand, writeCharacteristic);
			}

			else {
				byte[] remindCommand = {};
				DebugLog.log("writesportremindtodevice====" + HexUtils.toHexString(remindCommand));
				writeDataToDevice(remindCommand, writeCharacteristic);
			}
		}
	}

	/**
	 * 发送消息提醒
	 */
	public void sendShortText(String appName) {

		// The notice text comes from getHardwareVersion, falling back to "msg in" when that is
		// empty.
		String text = activeDevice.getHardwareVersion();

		if (TextUtils.isEmpty(text)) {
			text = "msg in";
		}

		byte[] textbyte = null;
		byte[] messageCommand = null;
		byte[] messageCommandcontent = null;

		try {
			// Always 20 bytes: 3 header bytes and up to 17 text bytes, zero-padded.
			messageCommand = new byte[20];
			textbyte = text.getBytes("utf-8");

			if (textbyte != null) {
				messageCommand[0] = (byte) 0xE4;
				messageCommand[1] = 0x01;
				messageCommand[2] = 0x00;

				messageCommandcontent = Arrays.copyOfRange(textbyte, 0,
						messageCommand.length - 3);

				for (int i = 3; i < messageCommand.length; i++) {
					messageCommand[i] = messageCommandcontent[i - 3];
				}

				writeDataToDevice(messageCommand, writeCharacteristic);

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * use to send message text to device
	 */
	public void sendSmsIn(String sender) {

		// Shows the contact's name when one is found, otherwise the raw sender; the packet layout
		// is the same as sendShortText.
		String text = resloveString(sender);

		byte[] textbyte = null;
		byte[] messageCommand = null;
		byte[] messageCommandcontent = null;

		try {
			messageCommand = new byte[20];
			textbyte = text.getBytes("utf-8");

			if (textbyte != null) {
				messageCommand[0] = (byte) 0xE3;
				messageCommand[1] = 0x01;
				messageCommand[2] = 0x00;

				messageCommandcontent = Arrays.copyOfRange(textbyte, 0,
						messageCommand.length - 3);

				for (int i = 3; i < messageCommand.length; i++) {
					messageCommand[i] = messageCommandcontent[i - 3];
				}

				writeDataToDevice(messageCommand, writeCharacteristic);

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 来电通知
	 * 
	 * 
	 */
	public void sendInCallNotice() {

		// The text comes from the in_call string resource, so it follows the app's locale.
		String text = context.getResources().getString(R.string.in_call);

		byte[] textbyte = null;
		byte[] messageCommand = null;
		byte[] messageCommandcontent = null;

		try {
			messageCommand = new byte[20];
			textbyte = text.getBytes("utf-8");

			if (textbyte != null) {
				messageCommand[0] = (byte) 0xF9;
				messageCommand[1] = 0x01;
				messageCommand[2] = 0x00;

				messageCommandcontent = Arrays.copyOfRange(textbyte, 0,
						messageCommand.length - 3);

				for (int i = 3; i < messageCommand.length; i++) {
					messageCommand[i] = messageCommandcontent[i - 3];
				}

				writeDataToDevice(messageCommand, writeCharacteristic);

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * app提醒
	 */
	public void sendIncomingCall(String sender) {

		String text = resloveString(sender);
		// An empty sender or name sends nothing.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		byte[] textbyte = null;
		byte[] messageCommand = null;
		byte[] messageCommandcontent = null;

		try {
			if (HexUtils.charCount(text) > 7)
				messageCommand = new byte[19];
			else
				messageCommand = new byte[20];

			textbyte = text.getBytes("utf-8");

			if (textbyte != null) {
				messageCommand[0] = (byte) 0xF8;
				messageCommand[1] = 0x01;
				messageCommand[2] = 0x00;

				messageCommandcontent = Arrays.copyOfRange(textbyte, 0,
						messageCommand.length - 3);

				for (int i = 3; i < messageCommand.length; i++) {
					messageCommand[i] = messageCommandcontent[i - 3];
				}

				writeDataToDevice(messageCommand, writeCharacteristic);

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * use to send user info to device
	 */
	public void sendUserInfo() {

		// The layout runs as follows: bytes 0–2 are the header; 3–5 hold year − 2000, month
		// (1-based) and day; 6–8 are zero; 9–10 hold weight × 10; 11–14 hold the step target; 15
		// holds the step length; 16 is zero; 17–19 hold hour, minute and second. Both user and
		// sport setting must be non-null.
		byte[] userCommand = new byte[20];

		User user = activeDevice.getUser();
		SportSetting sportSetting = activeDevice.getSportSetting();

		Calendar cal = Calendar.getInstance(); // 系统当前时间
		cal.setTime(new Date());

		userCommand[0] = (byte) 0xF1;
		userCommand[1] = 0x01;
		userCommand[2] = 0x00;
		userCommand[3] = (byte) (cal.get(Calendar.YEAR) - 2000);
		userCommand[4] = (byte) (cal.get(Calendar.MONTH) + 1); // 月
		userCommand[5] = (byte) cal.get(Calendar.DAY_OF_MONTH); // 天

		byte[] userweightdata = ByteUtils.toBytes(0, 2);
		for (int i = 0; i < userweightdata.length; i++) {
			userCommand[i + 6] = userweightdata[i];
		}

		userCommand[8] = 0x00;

		int weight = 0;
		if (TextUtils.isEmpty(user.getWeight())) {
			weight = 0;
		} else
			weight = (int) Float.parseFloat(user.getWeight());

		byte[] weightbyte = ByteUtils.toBytes(weight * 10, 2);
		// The bytes are written in the reverse of the order ByteUtils.toBytes returns; the step
		// target below is reversed the same way.
		userCommand[9] = weightbyte[1]; // 此处应该为十倍
		userCommand[10] = weightbyte[0];

		int stepTarget = 0;
		if (TextUtils.isEmpty(sportSetting.getValue()))
			stepTarget = 0;
		else
			stepTarget = Integer.parseInt(sportSetting.getValue());
		byte[] stepTargetbyte = ByteUtils.toBytes(stepTarget, 4);
		userCommand[11] = stepTargetbyte[3];
		userCommand[12] = stepTargetbyte[2];
		userCommand[13] = stepTargetbyte[1];
		userCommand[14] = stepTargetbyte[0];

		int stepLength = 0;
		if (TextUtils.isEmpty(user.getStepDistance()))
			stepLength = 0;
		else
			stepLength = (int) (Double.parseDouble(user.getStepDistance()));
		// The cast keeps only the low 8 bits, so a step length above 255 wraps.
		userCommand[15] = (byte) stepLength;

		userCommand[16] = 0x00;

		userCommand[17] = (byte) cal.get(Calendar.HOUR_OF_DAY); // 小时
		userCommand[18] = (byte) cal.get(Calendar.MINUTE); // 分钟
		userCommand[19] = (byte) cal.get(Calendar.SECOND); // 秒

		writeDataToDevice(userCommand, writeCharacteristic);

		commandType = CommandType.WriteUserToDevice;

	}

	/**
	 * use to send alarm clocks to device
	 */
	public void sendAlarms() {

		// Byte 3 is a bitmask of the alarms among the first four whose getIsOpen() is 0. Example:
		// alarms 0 and 2 give 1|4 = 5. Alarms beyond the fourth are ignored.
		byte[] alarmClockCommand = new byte[16];
		alarmClockCommand[0] = (byte) 0xFA;
		alarmClockCommand[1] = 0x01;
		alarmClockCommand[2] = 0x00;

		alarmClockCommand[3] = 0;

		if (activeDevice.getAlarmClocks() != null && activeDevice.getAlarmClocks().size() > 0) {
			for (int i = 0; i < activeDevice.getAlarmClocks().size(); i++) {
				AlarmClockItem alarmClockItem = activeDevice.getAlarmClocks().get(i);
				if (alarmClockItem.getIsOpen() == 0) {
					if (i == 0)
						alarmClockCommand[3] |= 1;
					else if (i == 1)
						alarmClockCommand[3] |= 2;
					else if (i == 2)
						alarmClockCommand[3] |= 4;
					else if (i == 3)
						alarmClockCommand[3] |= 8;
				}
			}
		}

		int index = 4;

		// Four 3-byte slots at offsets 4, 7, 10 and 13 hold hour, minute and 0xFF; slots with no
		// alarm are all zeros.
		for (int i = 0; i < 4; i++) {
			if (activeDevice.getAlarmClocks() != null && i < activeDevice.getAlarmClocks().size()) {
				AlarmClockItem alarmClockItem = activeDevice.getAlarmClocks().get(i);

				alarmClockCommand[index + 0] = (byte) alarmClockItem.getHour();
				alarmClockCommand[index + 1] = (byte) alarmClockItem.getMin();
				alarmClockCommand[index + 2] = (byte) 0xFF;
			} else {
				alarmClockCommand[index + 0] = 0;
				alarmClockCommand[index + 1] = 0;
				alarmClockCommand[index + 2] = 0;

			}
			index = index + 3;
		}

		DebugLog.log("writealarmclocktodevice====" + HexUtils.toHexString(alarmClockCommand));

		writeDataToDevice(alarmClockCommand, writeCharacteristic);
	}

}
