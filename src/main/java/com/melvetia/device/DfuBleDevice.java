/*
 * Keeps one app-wide BLE link for a device that may expose a DFU service. initialize looks up the
 * target device, closes any old GATT handle and posts a DfuConnectTask to the main looper, which
 * connects through this object's DfuGattCallback. That callback fills writeCharacteristic and
 * notifyCharacteristic after discovery and calls sendInitPacket once a descriptor write succeeds
 * while startType is InstructionIndicateOn. reset empties the local lists and the shared
 * CommandQueue queues and closes the handle.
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

import com.melvetia.context.AppLog;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DfuBleDevice extends ObandDevice {

	private static DfuBleDevice instance;
	static String context = "jason_log";
	static String serviceUuid = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	private static String deviceInfoServiceUuid = "0000180a-0000-1000-8000-00805f9b34fb";
	public static final UUID dfuServiceUuid = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	private final String writeUuid = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	private final String notifyUuid = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
	private List<Byte[]> commandQueue = new ArrayList<>();
	private List<Byte[]> responseQueue = new ArrayList<>();
	private List<Byte> byteBuffer = new ArrayList<>();
	private List<Byte[]> packetQueue = new ArrayList<>();
	private boolean busy = false;
	private Context appContext;
	private Handler mainHandler;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	public BluetoothGatt gatt;
	/**
	 * Set by connect; DfuGattCallback posts each notified value to it as a Message whose obj is
	 * the raw byte array.
	 */
	Handler callbackHandler;
	BluetoothGattCharacteristic writeCharacteristic;
	BluetoothGattCharacteristic notifyCharacteristic;
	public int connectionState = -1;
	public int retryCount = -1;
	public int packetCount = -1;
	public int lastCommand = -1;
	public int ackCount = -1;
	public int frameIndex = -1;
	public int responseCode = -1;
	public int deviceFlags = -1;
	public int sendCount = -1;
	public int errorCount = -1;
	public int mtuSize = -1;
	public int sequenceNumber = -1;
	/**
	 * Set to InstructionIndicateOn by initialize; DfuGattCallback sends the init packet only while
	 * it holds that value.
	 */
	ObandDevice.StartType startType;
	BluetoothGattCallback gattCallback = new DfuGattCallback(this);
	/**
	 * Must be set through setTargetDevice before initialize, which reads the remote address from
	 * it; reset clears it.
	 */
	private ObandDevice targetDevice;

	/**
	 * On a fresh instance bluetoothManager is always null, so the system service is always
	 * fetched; if either lookup fails, only log lines are written and bluetoothAdapter stays null.
	 */
	private DfuBleDevice(Context context) {
		appContext = context;

		boolean result = true;
		if(bluetoothManager==null){
			bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if(bluetoothManager==null){
				AppLog.error(DfuBleDevice.context,"Unable to initialize BluetoothManager.");
				result = false;
			}
		}
		if (result) {
			bluetoothAdapter = bluetoothManager.getAdapter();
			if(bluetoothAdapter==null){
				AppLog.error(DfuBleDevice.context,"Unable to obtain a BluetoothAdapter.");
				result = false;
			}
		}

		//判断防止蓝牙打开错误
		if (!result) {
			System.out.println("Unable to initialize Bluetooth");
		}
	}

	/**
	 * Synchronized so concurrent first calls build one instance; the first caller's context is
	 * kept and later contexts are ignored.
	 */
	public synchronized static DfuBleDevice getInstance(Context context) {
		if (instance == null) {
			instance = new DfuBleDevice(context);
		}

		return instance;
	}


	/**
	 * Sets the characteristic value first, then sends it only when a GATT handle exists; with no
	 * handle the value is set but nothing is written.
	 */
	synchronized private void writeDataToDevice(byte[] datas,BluetoothGattCharacteristic characteristic) {
		characteristic.setValue(datas);
		AppLog.debug(this.context, "writeDataToDevice:" + HexUtils.toHexString(datas) + ",UUID:" + characteristic.getUuid().toString());
		if (this.gatt != null) {
			this.gatt.writeCharacteristic(characteristic);
		}
	}

	@Override
	public final void reset() {
		super.reset();
		if (gatt != null) {
			this.targetDevice = null;
			ObandApplication.connectedDevice = null;
			this.commandQueue.clear();
			this.responseQueue.clear();
			this.byteBuffer.clear();
			this.packetQueue.clear();
			synchronized (CommandQueue.getInstance().requestQueue) {
				CommandQueue.getInstance().requestQueue.clear();
				CommandQueue.getInstance().requestQueue.notifyAll();
			}
			synchronized (CommandQueue.getInstance().byteRequestQueue) {
				CommandQueue.getInstance().byteRequestQueue.clear();
				CommandQueue.getInstance().byteRequestQueue.notifyAll();
			}

			AppLog.info("jason_log","close connect>>>>>>>>>>>>");
			gatt.close();
		}
	}

	public void setTargetDevice(ObandDevice targetDevice) {
		this.targetDevice = targetDevice;
	}
	
	public boolean connect(Context context, Handler callback,ConnectCallback listener) {
		callbackHandler = callback;
		return initialize(context, listener);
	}

	@Override
	public boolean initialize(Context context, Action action,
			ConnectCallback callback) {
		super.initialize(context, action, callback);
		if (gatt != null) {
			gatt.close();
		}

		startType = StartType.InstructionIndicateOn;
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(targetDevice.getDeviceVersion());

		// 设备未找到
		if (device == null) {
			AppLog.info(DfuBleDevice.context, "Device not found.  Unable to connect.");
		}

		mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new DfuConnectTask(this,device,context));
		return true;
	}
	
	@Override
	public boolean initialize(Context context, ConnectCallback callback) {
		// Uses SyncData as the default action.
		return initialize(context, Action.SyncData, callback);
	}

	/**
	 * Takes a fresh id from the application, stores it in sequenceNumber, builds a TYPE_SYNC
	 * packet with no payload, prints its bytes comma-separated to standard output and writes it to
	 * writeCharacteristic.
	 */
	public void sendInitPacket(){
		this.sequenceNumber = ObandApplication.nextId();

		byte[] packetData = ObandO2Device.buildPacket(1, ObandO2Device.TYPE_SYNC, this.sequenceNumber, null);
		System.out.println(">>>>>>>>>>>>");
		for (int i = 0; i < packetData.length; i++) {
			System.out.print(packetData[i] + ",");
		}

		System.out.println(">>>>>>>>>>>>");
		writeDataToDevice(packetData,writeCharacteristic);

	}

}
