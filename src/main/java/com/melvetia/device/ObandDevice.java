/*
 * Holds one wearable's state for the app: its BluetoothDevice, identity strings and connection
 * flag, plus a pending Action and callbacks. It also keeps the user and the alarm, reminder, sleep
 * and sport settings to send. Several setters share a field: setName and setDeviceId write
 * deviceId, setAddress and setDeviceVersion write deviceVersion, setModel and setDeviceType write
 * deviceType, and setRssi and setPriority write priority. Instances sort by priority and are equal
 * when their Bluetooth addresses match.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;

import java.util.List;

public class ObandDevice implements Comparable<ObandDevice> {
	public static enum StartType {
		InstructionIndicateOn,
		DataUploadIndicateOn,
		RealTimeDataNotificationOn,
		OtherAction
	}

	public static enum LoadType {
		LoadWeekData,
		LoadMonthData,
		LoadTodayData
	}

	public static enum CommandType {
		WriteUserToDevice,
		RequestPedometer,
		ReadPedometer
	}

	/**
	 * Kind of work requested of the device; ObandRequest sets Incall, SmsIn or QQMSG here before
	 * it sends.
	 */
	public static enum Action {
		SyncData, Incall, FindPhone, SmsIn, OTA, QQMSG;
	}

	private boolean connected;
	private BluetoothDevice bluetoothDevice;
	private String name;
	private int priority;
	protected Action action;
	/**
	 * Static, so one Context is shared by every instance and each initialize call replaces it.
	 */
	protected static Context context;
	private ConnectCallback callback;
	private User user;
	private String hardwareVersion;
	private List<AlarmClockItem> alarmClocks;
	private List<SportRemindItem> sportRemindItems;
	private SleepSetting sleepSetting;
	private SportSetting sportSetting;

	private String deviceType;
	private String deviceId;
	private String deviceVersion;
	private String model;

	/**
	 * Does nothing in this class; it is not final, so a subclass can give it a body.
	 */
	public void reset() {

	}

	public final String getModel() {
		return model;
	}

	/**
	 * The advertised name; the same as setDeviceId.
	 */
	public final void setName(String name) {
		this.deviceId = name;
	}

	public final String getName() {
		return deviceId;
	}

	/**
	 * The service UUIDs the device advertises, as text.
	 */
	public final void setUuids(String uuids) {
		this.name = uuids;
	}

	/**
	 * The MAC address; the same as setDeviceVersion.
	 */
	public final void setAddress(String address) {
		this.deviceVersion = address;
	}

	public final String getAddress() {
		return deviceVersion;
	}

	/**
	 * Reads the same field as getAddress, so the address set through setAddress or
	 * setDeviceVersion serves as the id.
	 */
	public final String getUniqueId() {
		return deviceVersion;
	}

	/**
	 * Signal strength lands in priority, so compareTo ranks devices by RSSI.
	 */
	public final void setRssi(int rssi) {
		this.priority = rssi;
	}

	/**
	 * Writes deviceType, so getDeviceType, not getModel, returns this value.
	 */
	public final void setModel(String model) {
		this.deviceType = model;
	}

	public final void setDevice(BluetoothDevice device) {
		this.bluetoothDevice = device;
	}

	/** The scan's classic flag: nothing reads it. */
	public final void setClassic(boolean classic) {
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final BluetoothDevice getBluetoothDevice() {
		return this.bluetoothDevice;
	}

	public final void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}

	public final void setSleepSetting(SleepSetting sleepSetting) {
		this.sleepSetting = sleepSetting;
	}

	public final void setSportSetting(SportSetting sportSetting) {
		this.sportSetting = sportSetting;
	}

	public final ConnectCallback getCallback() {
		return this.callback;
	}

	public final User getUser() {
		return this.user;
	}

	public final void setUser(User user) {
		this.user = user;
	}

	public final Action getAction() {
		return this.action;
	}

	public final void setAction(Action action) {
		this.action = action;
	}

	public final void setCallback(ConnectCallback connectCallback) {
		this.callback = connectCallback;
	}

	public final void setHardwareVersion(String version) {
		hardwareVersion = version;
	}

	public final void setAlarmClocks(List<AlarmClockItem> alarmClocks) {
		this.alarmClocks = alarmClocks;
	}

	public final void setConnected(boolean connected) {
		this.connected = connected;
	}

	public final String getHardwareVersion() {
		return this.hardwareVersion;
	}

	/**
	 * Only this overload sets the pending action; the others leave it unchanged, and every
	 * overload returns true.
	 */
	public boolean initialize(Context appContext, Action deviceAction,
			ConnectCallback connectCallback) {
		this.callback = connectCallback;
		context = appContext;
		this.action = deviceAction;
		return true;
	}

	public boolean initialize(Context appContext,
			ConnectCallback connectCallback) {
		this.callback = connectCallback;
		context = appContext;
		return true;
	}

	/**
	 * Also keeps the SyncCallback in commandCallback, which the other overloads leave as it was.
	 */
	public boolean initialize(Context appContext,
			ConnectCallback connectCallback, SyncCallback syncCallback) {
		this.callback = connectCallback;
		context = appContext;
		this.commandCallback = syncCallback;
		return true;
	}

	public final void setSportRemindItems(List<SportRemindItem> sportRemindItems) {
		this.sportRemindItems = sportRemindItems;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public final void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public final boolean isConnected() {
		return this.connected;
	}

	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		if ((object instanceof ObandDevice)) {
			ObandDevice other = (ObandDevice) object;
			equal = this.bluetoothDevice.getAddress().equals(
					other.bluetoothDevice.getAddress());
			return equal;
		} else {
			return super.equals(object);
		}
	}

	public final int getPriority() {
		return this.priority;
	}

	@Override
	public int compareTo(ObandDevice object) {
		return ((ObandDevice) object).priority - this.priority;
	}

	private SyncCallback commandCallback;

	public final String getDeviceId() {
		return this.deviceId;
	}

	public final String getDeviceType() {
		return this.deviceType;
	}

	public final String getDeviceVersion() {
		return this.deviceVersion;
	}

	public final SleepSetting getSleepSetting() {
		return this.sleepSetting;
	}

	public final SportSetting getSportSetting() {
		return this.sportSetting;
	}

	public final List<AlarmClockItem> getAlarmClocks() {
		return this.alarmClocks;
	}

	public final List<SportRemindItem> getSportRemindItems() {
		return this.sportRemindItems;
	}
}
