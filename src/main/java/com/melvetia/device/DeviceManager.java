/*
 * Android service that runs Bluetooth LE scans through the system adapter and delivers results to
 * a ScanCallback built with this manager. startScan looks up the adapter and refuses when
 * Bluetooth is off. It posts a DeviceEvent when the scan cannot start. stopScan ends the scan
 * using the same callback object.
 */
package com.melvetia.device;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.melvetia.context.AppLog;
import com.melvetia.event.DeviceEvent;

import de.greenrobot.event.EventBus;

import java.util.Set;

public class DeviceManager extends Service {

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	private static String logTag = DeviceManager.class.getName();

	public final void stopScan() {

		// Does nothing until startScan has fetched the adapter.
		if (bluetoothAdapter != null)
			bluetoothAdapter.stopLeScan(leScanCallback);
	}

	ScanListener listener;
	boolean scanning = true;

	public final void setScanListener(ScanListener deviceListener) {
		this.listener = deviceListener;
	}

	private BluetoothAdapter.LeScanCallback leScanCallback = new ScanCallback(this);
	Handler handler = new ScanHandler(this);

	public final boolean startScan(Context context) {

		try {

			bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);

			bluetoothAdapter = bluetoothManager.getAdapter();

			if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
				AppLog.info(logTag, "蓝牙未打开！");
				return false;
			}

			// On false, a DeviceEvent of type 2 goes out on the default EventBus so subscribers
			// learn the scan did not begin.
			boolean mscancallback = bluetoothAdapter
					.startLeScan(this.leScanCallback);
			if (!mscancallback) {
				DeviceEvent deviceEvent = new DeviceEvent();
				deviceEvent.setType(2);
				EventBus.getDefault().post(deviceEvent);
				AppLog.warn(logTag, "Disconnected from GATT server.");
			}
			AppLog.warn("jason_log", "mscancallback:" + mscancallback);
			Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : set) {
				AppLog.info(logTag, "Bonded Device:" + device.getAddress());
			}
			AppLog.info(logTag, "已匹配的设备数量:" + set.size());
		} catch (Exception ex) {
			AppLog.warn("jason_log", "exception:" + ex);
			AppLog.error(logTag, ex.getLocalizedMessage(), ex);
		}
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
