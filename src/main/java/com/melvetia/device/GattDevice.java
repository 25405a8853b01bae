/*
 * Manages one Bluetooth LE band connection as a lazily created singleton that holds the adapter,
 * the open GATT handle and the command characteristic. Each write or read method gathers values
 * from preferences, the database or the clock, bit-packs them into a payload and wraps it with
 * ObandO2Device.buildPacket under a fresh id from ObandApplication.nextId. It then queues the
 * result as a CommandPacket on the shared CommandQueue and keeps the id in a public per-command
 * field. Connecting goes through initialize, which closes any old handle and posts a ConnectTask
 * to the main looper. onConnected sends the login packet, onDisconnected starts or wakes a
 * reconnect thread, and reset tears the session down and posts an event.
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
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.bean.User;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.event.DeviceEvent;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class GattDevice extends ObandDevice{

	static String logTag = "jason_log";

	static String serviceUuid = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";

	final private String writeUuid = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";

	BluetoothGattCharacteristic enableCharacteristic;

	static String deviceInfoServiceUuid = "0000180a-0000-1000-8000-00805f9b34fb";

	final private String notifyUuid = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

	static String batteryServiceUuid = "0000180f-0000-1000-8000-00805f9b34fb";

	private BluetoothAdapter bluetoothAdapter;

	/**
	 * In this class the three block buffers and pendingBlocks are only cleared, by reset.
	 */
	private List<Byte[]> sentBlocks = new ArrayList<Byte[]>();

	private List<Byte[]> receivedBlocks = new ArrayList<Byte[]>();

	private List<Byte> receivedBytes = new ArrayList<Byte>();

	private BluetoothManager bluetoothManager;

	BluetoothGattCharacteristic versionCharacteristic;

	BluetoothGattCharacteristic commandCharacteristic;

	BluetoothGattCharacteristic batteryCharacteristic;

	public BluetoothGatt gatt;

	/**
	 * Synchronized on the instance so one caller's setValue cannot be replaced by another caller's
	 * data before writeCharacteristic sends it.
	 */
	@SuppressWarnings("deprecation")
	public synchronized boolean writeCharacteristic(byte[] data,
			BluetoothGattCharacteristic characteristic) {

		characteristic.setValue(data);
		boolean result = true;

		// The result is false only when a handle exists and the platform refuses the write; with
		// no handle nothing is sent and true is still returned.
		if (this.gatt != null && !this.gatt.writeCharacteristic(characteristic)) {
			result = false;
			AppLog.warn(logTag, "writeDataToDevice failed");
		}

		return result;

	}

	/**
	 * initialize sets this to InstructionIndicateOn on every connection attempt.
	 */
	StartType startType;

	private ObandDevice currentDevice;
	public ObandDevice getCurrentDevice() {
		return currentDevice;
	}

	/**
	 * Created on the first disconnect and reused after that; its own monitor is used to wake it,
	 * and connectWithHandler stops it and drops the reference.
	 */
	O2ReconnectThread reconnectThread = null;

	/**
	 * Rebuilt on every initialize call, bound to the main looper of the context passed in.
	 */
	private Handler connectHandler;

	Handler callbackHandler;

	@SuppressWarnings("deprecation")
	public void readVersionCharacteristic() {

		if (this.gatt != null) {
			DescriptorWriter.readCharacteristic(gatt, versionCharacteristic);
		}
	}

	public void readBatteryCharacteristic() {

		if (this.gatt != null) {
			DescriptorWriter.readCharacteristic(gatt, batteryCharacteristic);
		}

	}

	public void setCurrentDevice(ObandDevice currentDevice) {
		this.currentDevice = currentDevice;
	}

	@SuppressWarnings("deprecation")
	public void writeCurrentTime() {
		if (this.gatt != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());

			// Year is sent as an offset from 2000 so it fits in six bits (0 to 63), and month is
			// shifted from Calendar's 0-based value to 1 to 12.
			int year = calendar.get(Calendar.YEAR) - 2000;
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);

			// packed as year(6) month(4) day(5) hour(5) minute(6) second(6)
			int result = 0;
			// Example: 2024-03-15 10:30:45 gives 24<<26 | 3<<22 | 15<<17 | 10<<12 | 30<<6 | 45 =
			// 0x60DEA7AD. Each field sits in its own bit range, so the ORs never overlap for valid
			// clock values.
			result |= (year << 26);
			result |= (month << 22);
			result |= (day << 17);
			result |= (hour << 12);
			result |= (minute << 6);
			result |= sec;

			byte[] timeValue = ByteUtils.toBytes(result, 4);

			// The id is stored before the packet is built so the field already holds the value
			// that is sent.
			timeIndex = ObandApplication.nextId();
			AppLog.error(logTag, ">>>>>>time:" + timeIndex);

			byte[] data = ObandO2Device.buildPacket(2, 1,
					timeIndex, timeValue);

			CommandPacket p = new CommandPacket(timeIndex, data,
					this.commandCharacteristic);
			p.setIndex(timeIndex);
			AppLog.info(logTag, "写入当前时间");
			CommandQueue.getInstance().addByteRequest(p);
		}
	}

	/**
	 * Each index field starts at -1 and is overwritten with the nextId value of the most recent
	 * command of its kind.
	 */
	public int timeIndex = -1;

	public int alarmIndex = -1;

	public int callIndex = -1;

	public int sportIndex = -1;

	public int profileIndex = -1;

	public int syncIndex = -1;

	public int stepIndex = -1;

	public int sportRemindIndex = -1;

	public int sleepIndex = -1;

	public int resetIndex = -1;

	private List<Byte[]> pendingBlocks = new ArrayList<Byte[]>();

	/**
	 * Reset to -1 by connectWithHandler and set to the caller's value by connectWithHandlerIndex.
	 */
	int pendingIndex = -1;

	private boolean busy = false;

	@SuppressWarnings("deprecation")
	public void writeAlarmClocks() {

		if (this.gatt != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());

			int year = calendar.get(Calendar.YEAR) - 2000;
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			new DatabaseManager(ObandApplication.getInstance());
			String userId = PrefUtils.getString(mContext, "currentuserid");
			List<AlarmClockItem> alarmClockList = DatabaseManager
					.getAlarmClocks(userId);

			if (alarmClockList != null && alarmClockList.size() > 0) {
				// The device takes at most eight alarms of five bytes each, so 3 stored alarms
				// give 15 bytes and 12 stored alarms are cut to 40.
				byte[] value = new byte[5 * Math.min(alarmClockList.size(), 8)];

				for (int index = 0; index < alarmClockList.size()
						&& index < 8; index++) {

					AlarmClockItem alarmClock = alarmClockList.get(index);

					int hour = alarmClock.getHour();
					int min = alarmClock.getMin();

					int repeat = 0;
					String repeatStr = alarmClock.getRepeat();
					// The repeat string holds comma-separated day numbers 1 to 7, which map to
					// bits 0 to 6. For example, "1,3,7" gives 0x1|0x4|0x40 = 0x45. Other numbers
					// are ignored, and a non-numeric entry throws NumberFormatException.
					if (!TextUtils.isEmpty(repeatStr)) {
						String[] repeats = repeatStr.split(",");
						for (int i = 0; repeats != null && i < repeats.length; i++) {
							int k = Integer.parseInt(repeats[i].toString()
									.trim());
							switch (k) {
							case 1:
								repeat |= 0x1;
								break;
							case 2:
								repeat |= 0x2;
								break;
							case 3:
								repeat |= 0x4;
								break;
							case 4:
								repeat |= 0x8;
								break;
							case 5:
								repeat |= 0x10;
								break;
							case 6:
								repeat |= 0x20;
								break;
							case 7:
								repeat |= 0x40;
								break;
							default:
								break;
							}
						}
					}

					// each alarm is packed into 5 bytes
					long item = 0L;
					// Year and month are cast to long because an int shift by 34 or 30 would wrap
					// or overflow. Day (at most 31) shifted by 25 still fits in an int. The slot
					// number goes into bits 7 to 13 and the repeat mask into bits 0 to 6.
					item |= (long) year << 34;
					item |= (long) month << 30;
					item |= day << 25;
					item |= hour << 20;
					item |= min << 14;
					item |= index << 7;
					item |= repeat;

					byte[] result = ByteUtils.toBytes(item, 5);

					// Entry n lands at byte offset 5*n, so the entries follow the list order.
					System.arraycopy(result, 0, value, result.length * index,
							result.length);
				}

				// The id is taken after the payload is complete and goes into both the packet
				// header and the queue entry.
				alarmIndex = ObandApplication.nextId();

				byte[] data = ObandO2Device.buildPacket(2, 2,
						alarmIndex, value);
				CommandPacket p = new CommandPacket(alarmIndex, data,
						this.commandCharacteristic);

				AppLog.info(logTag, "向设备写入闹钟设置");
				CommandQueue.getInstance().addByteRequest(p);
			} else {
				// no stored alarms: send a single default entry
				int clock = 0x42000000;

				byte[] data = ByteUtils.toBytes(clock, 5);

				// This branch sends one fixed five-byte entry in place of the list, using the same
				// packet type and subtype as the list branch.
				alarmIndex = ObandApplication.nextId();
				byte[] intentData = ObandO2Device.buildPacket(2,
						2, alarmIndex, data);
				CommandPacket p = new CommandPacket(alarmIndex, intentData,
						this.commandCharacteristic);
				AppLog.info(logTag, "向设备写入闹钟设置");
				CommandQueue.getInstance().addByteRequest(p);
			}

		}
	}

	@SuppressWarnings("deprecation")
	public void writeIncomingCallRemind() {

		if (this.gatt != null) {
			callIndex = ObandApplication.nextId();

			// Call alerts carry no payload; the command type alone triggers the vibration.
			byte[] data = ObandO2Device.buildPacket(4, 1,
					callIndex, null);
			CommandPacket p = new CommandPacket(callIndex, data,
					this.commandCharacteristic);
			AppLog.info(logTag, "写入来电提醒震动");
			CommandQueue.getInstance().addByteRequest(p);
		}
	}

	@SuppressWarnings("deprecation")
	public void writeUserProfile() {
		// Unlike most writers, this method has no gatt check, so the packet is queued even without
		// an open handle.
		new DatabaseManager(mContext);
		String userId = PrefUtils.getString(mContext, "currentuserid");
		User user = DatabaseManager.getUser(userId);

		String sex = user.getSex();
		String ageRange = user.getAgeRange();
		String height = user.getHeight();
		String weight = user.getWeight();

		// Age defaults to 30. "100+" gives 100, and a range such as "20-30" gives its integer
		// midpoint 25. Any other non-empty form keeps 30.
		int AGE = 30;
		if (!TextUtils.isEmpty(ageRange)) {
			if (ageRange.equals("100+")) {
				AGE = 100;
			} else if (ageRange.contains("-")) {
				String k[] = ageRange.split("-");
				AGE = (Integer.parseInt(k[0]) + Integer.parseInt(k[1])) / 2;
			}
		}

		// Weight and height are parsed as doubles and truncated, so "72.8" becomes 72. Empty
		// strings fall back to sex 0, weight 65 and height 165.
		int SEX = TextUtils.isEmpty(sex) ? 0 : Integer.parseInt(sex);
		int WEIGHT = TextUtils.isEmpty(weight) ? 65 : (int) Double
				.parseDouble(weight);
		int HEIGHT = TextUtils.isEmpty(height) ? 165 : (int) Double
				.parseDouble(height);

		// Layout: sex in bit 31, age from bit 24, height from bit 15, weight from bit 5. Example:
		// sex 1, age 25, height 170, weight 65 gives 0x80000000 | 0x19000000 | 0x00550000 | 0x820
		// = 0x99550820.
		int result = 0;
		result |= SEX << 31;
		result |= HEIGHT << 15;
		result |= WEIGHT << 5;
		result |= AGE << 24;

		byte[] value = ByteUtils.toBytes(result, 4);

		profileIndex = ObandApplication.nextId();
		byte[] data = ObandO2Device.buildPacket(2, 16,
				profileIndex, value);
		CommandPacket p = new CommandPacket(profileIndex, data,
				this.commandCharacteristic);
		AppLog.info(logTag, "写入个人信息");
		CommandQueue.getInstance().addByteRequest(p);

	}

	@SuppressWarnings("deprecation")
	public void readTotalSteps() {
		// The total step count is requested with an empty payload, and no gatt check is made
		// before queuing.
		stepIndex = ObandApplication.nextId();
		byte[] data = ObandO2Device.buildPacket(5, 11,
				stepIndex, null);
		CommandPacket p = new CommandPacket(stepIndex, data,
				this.commandCharacteristic);
		AppLog.info(logTag, "读取总的计步数");
		CommandQueue.getInstance().addByteRequest(p);

	}

	@SuppressWarnings("deprecation")
	public void writeSportTarget(int stepNum) {
		if (this.gatt != null) {

			byte[] step = ByteUtils.toBytes(stepNum, 4);

			// The four bytes are put back into an int with step[0] as the top byte. Masking with
			// 0xff stops sign extension, since a byte 0x88 would otherwise OR in 0xFFFFFF88.
			int result = 0;
			result |= (step[0] & 0xff) << 24;
			result |= (step[1] & 0xff) << 16;
			result |= (step[2] & 0xff) << 8;
			result |= step[3] & 0xff;

			sportIndex = ObandApplication.nextId();

			byte[] value = ByteUtils.toBytes(result, 4);
			byte[] data = ObandO2Device.buildPacket(2, 5,
					sportIndex, value);
			CommandPacket p = new CommandPacket(sportIndex, data,
					this.commandCharacteristic);
			AppLog.info(logTag, "写入运动目标设置");
			CommandQueue.getInstance().addByteRequest(p);
		}
	}

	@SuppressWarnings("deprecation")
	public void writeSedentaryRemind() {

		new DatabaseManager(mContext);
		String userId = PrefUtils.getString(mContext, "currentuserid");

		List<SportRemindItem> sportRemindList = DatabaseManager
				.getSportRemindItems(userId);

		if (sportRemindList.size() > 0) {
			SportRemindItem sportremindItem = sportRemindList.get(0);

			int startHour = sportremindItem.getStartHour();
			int endHour = sportremindItem.getEndHour();
			// The stored flag is inverted: 0 in the database sends 1, and any other value sends 0.
			int isOpen = sportremindItem.getIsOpen() == 0 ? 1 : 0;
			int spacing = sportremindItem.getSpacing();
			int stepNum = 50;

			String repeatString = sportremindItem.getRepeat();
			int repeat = 0;

			if (!TextUtils.isEmpty(repeatString)) {
				String[] repeats = repeatString.split(",");
				for (int i = 0; repeats != null && i < repeats.length; i++) {
					int k = Integer.parseInt(repeats[i].toString().trim());
					switch (k) {
					case 1:
						repeat |= 0x1;
						break;
					case 2:
						repeat |= 0x2;
						break;
					case 3:
						repeat |= 0x4;
						break;
					case 4:
						repeat |= 0x8;
						break;
					case 5:
						repeat |= 0x10;
						break;
					case 6:
						repeat |= 0x20;
						break;
					case 7:
						repeat |= 0x40;
						break;
					default:
						break;
					}
				}
			}

			// Layout: byte 0 is zero, byte 1 is the open flag, bytes 2 and 3 hold the fixed step
			// threshold of 50, and bytes 4 to 6 hold the interval, start hour and end hour. Byte 7
			// is the weekday mask, built the same way as for alarms. The byte casts keep only the
			// low eight bits, so an interval of 300 would be sent as 44.
			byte[] reminds = new byte[8];
			reminds[0] = 0x00;
			reminds[1] = (byte) isOpen;

			byte[] value = ByteUtils.toBytes(stepNum, 2);
			System.arraycopy(value, 0, reminds, 2, value.length);

			reminds[4] = (byte) spacing;
			reminds[5] = (byte) startHour;
			reminds[6] = (byte) endHour;
			reminds[7] = ByteUtils.toBytes(repeat, 1)[0];

			sportRemindIndex = ObandApplication.nextId();

			byte[] data = ObandO2Device.buildPacket(2, 33,
					sportRemindIndex, reminds);
			CommandPacket p = new CommandPacket(sportRemindIndex, data,
					this.commandCharacteristic);
			AppLog.info(logTag, "写入久坐提醒");
			CommandQueue.getInstance().addByteRequest(p);
		} else {
			// With no stored reminder, nothing is sent and a successful type-21 event is posted at
			// once, so listeners still get a completion signal.
			DeviceEvent event = new DeviceEvent();
			event.setType(21);
			event.setSuccess(true);
			EventBus.getDefault().post(event);
		}

	}

	@SuppressWarnings("deprecation")
	public void writeSleepSetting() {

		if (this.gatt != null) {
			new DatabaseManager(mContext);
			String userId = PrefUtils.getString(mContext, "currentuserid");
			Date setupTime = new Date();
			SleepSetting setting = DatabaseManager.getLatestSleepSetting(
					setupTime, userId);

			// When nothing is stored, the defaults are 22:00 to 08:00, kept in minutes since
			// midnight. These defaults are only used for this packet and are not saved.
			if (setting == null) {
				setting = new SleepSetting();
				setting.setEndTime(8 * 60);
				setting.setStartTime(22 * 60);
				setting.setIsOpen(0);
				setting.setUserId(userId);
				setting.setSetupTime(setupTime);
			}

			byte[] sleep = new byte[4];
			// Minutes are split into hour and minute bytes. For example, 1410 gives 23 and 30, and
			// the default 1320 gives 22 and 0.
			sleep[0] = (byte) (setting.getStartTime() / 60);
			sleep[1] = (byte) ((setting.getStartTime()) % 60);
			sleep[2] = (byte) (setting.getEndTime() / 60);
			sleep[3] = (byte) ((setting.getEndTime()) % 60);

			sleepIndex = ObandApplication.nextId();

			byte[] data = ObandO2Device.buildPacket(5, 13,
					sleepIndex, sleep);
			CommandPacket p = new CommandPacket(sleepIndex, data,
					this.commandCharacteristic);
			AppLog.info(logTag, "写入睡眠时间");
			CommandQueue.getInstance().addByteRequest(p);
		}
	}

	public void syncTime() {
		// The sync request has no payload and is queued whether or not a handle is open.
		syncIndex = ObandApplication.nextId();
		byte[] data = ObandO2Device.buildPacket(5, 1,
				syncIndex, null);
		CommandPacket p = new CommandPacket(syncIndex, data,
				this.commandCharacteristic);

		AppLog.info(logTag, "发送同步命令");
		CommandQueue.getInstance().addByteRequest(p);
	}

	public void sendAck(byte[] data) {

		// ACK packets are built from the caller's bytes as given, with no id and no stored index.
		CommandPacket p = new CommandPacket(data, this.commandCharacteristic);
		AppLog.info("jason_log", "返回ACK包");
		CommandQueue.getInstance().addByteRequest(p);
	}

	/**
	 * onConnected only proceeds when this is true; reset clears it.
	 */
	boolean connected = false;

	Context appContext;

	@SuppressWarnings("deprecation")
	final void onDisconnected() {
		// No reconnect is attempted while the current action is OTA.
		if (getAction() == null || !getAction().equals(Action.OTA)) {
			if (this.reconnectThread == null) {
				this.reconnectThread = new O2ReconnectThread(this);
				this.reconnectThread.start();
			} else {
				// notifyAll must be called while holding the thread's monitor, or Java throws
				// IllegalMonitorStateException; it wakes the existing thread instead of starting a
				// second one.
				synchronized (this.reconnectThread) {

					this.reconnectThread.notifyAll();
				}
			}
			AppLog.info(logTag, "Disconnected from GATT server.");
		}
	}

	final public boolean connectWithHandler(Context context, Handler handler,
			ConnectCallback listener) {
		pendingIndex = -1;
		callbackHandler = handler;
		this.appContext = context;
		this.connectCallback = listener;
		// An existing reconnect thread is stopped, woken so it can see the stop while waiting, and
		// released, so the next disconnect creates a new one.
		if (this.reconnectThread != null) {
			synchronized (this.reconnectThread) {
				try {
					this.reconnectThread.stop(false);
					this.reconnectThread.notifyAll();
					this.reconnectThread = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return initialize(context, listener);
	}

	public boolean connectWithHandlerIndex(Context context, Handler handler,
			ConnectCallback listener, int index) {
		callbackHandler = handler;
		pendingIndex = index;
		return initialize(context, listener);
	}

	@Override
	public final boolean initialize(Context context, Action action,
			ConnectCallback listener) {

		// The old handle is closed before a new connection is posted, so at most one GATT handle
		// is kept.
		super.initialize(context, action, listener);

		if (this.gatt != null) {
			this.gatt.close();
		}

		this.startType = StartType.InstructionIndicateOn;
		// currentDevice must already be set: it is dereferenced here, and its getDeviceVersion
		// value is passed to getRemoteDevice. getRemoteDevice throws IllegalArgumentException for
		// a malformed Bluetooth address.
		currentDevice.setAction(Action.SyncData);

		final BluetoothDevice device = this.bluetoothAdapter
				.getRemoteDevice(currentDevice.getDeviceVersion());

		if (device == null) {
			AppLog.info(logTag, "Device not found.  Unable to connect.");
		}

		// connect on the main thread
		connectHandler = new Handler(context.getMainLooper());
		connectHandler.post(new ConnectTask(this, device, context));

		// True only means the connect task was posted; the outcome reaches the listener later.
		return true;
	}

	@Override
	public final boolean initialize(Context context, ConnectCallback listener) {
		this.appContext = context;
		this.connectCallback = listener;
		// The callback is stored first, then the field is passed on, so both overloads leave the
		// same listener in connectCallback.
		return initialize(context, Action.SyncData, connectCallback);
	}

	ConnectCallback connectCallback;

	static String version;
	static String tag;
	static String versionCharUuid;
	static String batteryCharUuid;

	private static GattDevice instance;

	/**
	 * Synchronized lazy creation. Only the first caller's context is kept, and later contexts are
	 * ignored.
	 */
	public static synchronized GattDevice getInstance(Context context) {

		if (instance == null) {
			instance = new GattDevice(context);
		}
		return instance;

	}

	/**
	 * Built with the instance during construction, so every connection made by this object shares
	 * one callback.
	 */
	BluetoothGattCallback gattCallback = new O2GattCallback(this);

	private Context mContext;

	/**
	 * If the BluetoothManager or the adapter cannot be obtained, the failure is only logged and
	 * the affected fields stay null.
	 */
	private GattDevice(Context context) {

		mContext = context;

		boolean flag = true;

		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);

			if (bluetoothManager == null) {
				AppLog.error(logTag, "Unable to initialize BluetoothManager.");
				flag = false;
			}
		}

		if (flag) {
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

	public int loginIndex = -1;

	public int bindIndex = -1;

	@SuppressWarnings("deprecation")
	public void onConnected() {

		AppLog.error(logTag, "connected:" + connected);
		// to avoid when disconnected still send login cmd to device
		if (!connected) {
			onDisconnected();
			return;
		}
		String userId = PrefUtils.getString(mContext, "currentuserid");

		if (!TextUtils.isEmpty(userId)) {

			// Hyphens are removed before the 32-byte limit is checked. A 36-character hyphenated
			// UUID string, for instance, becomes 32 characters and fits exactly. Shorter ids are
			// padded with zero bytes.
			userId = userId.replaceAll("-", "");

			byte[] temp = new byte[32];
			byte[] userIdbyte = userId.getBytes();
			if (userIdbyte.length > 32) {
				AppLog.error(logTag, "illegal userId");
			} else {
				System.arraycopy(userIdbyte, 0, temp, 0, userIdbyte.length);

				loginIndex = ObandApplication.nextId();
				AppLog.error(logTag, ">>>>>>login_index:" + loginIndex);
				byte[] data = ObandO2Device.buildPacket(3,
						ObandO2Device.TYPE_SPORT, loginIndex, temp);

				CommandPacket p = new CommandPacket(loginIndex, data,
						this.commandCharacteristic);
				// Pending byte requests are dropped before the login packet is added, so commands
				// queued for the old session are not sent before login.
				CommandQueue.getInstance().byteRequestQueue.clear();

				AppLog.info(logTag, "写入登录命令");
				CommandQueue.getInstance().addByteRequest(p);
			}
		}

	}

	@SuppressWarnings("deprecation")
	public void bindDevice() {
		// The bind packet uses the same zero-padded 32-byte id as login but a different subtype.
		// Like login, it is skipped when the id is empty or longer than 32 bytes.
		String userId = PrefUtils.getString(mContext, "currentuserid");

		if (!TextUtils.isEmpty(userId)) {

			userId = userId.replaceAll("-", "");

			byte[] temp = new byte[32];
			byte[] userIdbyte = userId.getBytes();
			if (userIdbyte.length > 32) {
				AppLog.error("jason_log", "illegal userId");
			} else {
				System.arraycopy(userIdbyte, 0, temp, 0, userIdbyte.length);

				bindIndex = ObandApplication.nextId();

				byte[] bindData = ObandO2Device.buildPacket(3,
						ObandO2Device.LEVEL_LOW, bindIndex, temp);

				CommandPacket p = new CommandPacket(bindIndex, bindData,
						this.commandCharacteristic);
				AppLog.info(logTag, "绑定设备");
				CommandQueue.getInstance().addByteRequest(p);
			}

		}

	}

	@Override
	@SuppressWarnings("deprecation")
	final public void reset() {
		super.reset();

		// Session state is cleared only when a handle exists, but the connected flag and event 26
		// below are always applied.
		if (gatt != null) {

			this.setCurrentDevice(null);
			ObandApplication.connectedDevice = null;

			sentBlocks.clear();
			receivedBlocks.clear();
			receivedBytes.clear();
			pendingBlocks.clear();

			// Each queue is cleared under its own lock, and notifyAll wakes any consumer waiting
			// on it so it sees the empty queue.
			synchronized (CommandQueue.getInstance().requestQueue) {
				CommandQueue.getInstance().requestQueue.clear();
				CommandQueue.getInstance().requestQueue.notifyAll();
			}

			synchronized (CommandQueue.getInstance().byteRequestQueue) {
				CommandQueue.getInstance().byteRequestQueue.clear();
				CommandQueue.getInstance().byteRequestQueue.notifyAll();
			}

			AppLog.debug(logTag, "close connect>>>>>>>>>>>>");

			// Disconnect comes before close, and the handle is set to null last so the gatt checks
			// elsewhere see no connection.
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}

		connected = false;
		DeviceEvent event = new DeviceEvent();
		event.setType(26);
		EventBus.getDefault().post(event);

	}

}
