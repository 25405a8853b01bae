/*
 * Runs an over-the-air firmware update for a band and manages Bluetooth around it. initViews uses
 * the stored "hardware_t3_version" string and an optional fixDeviceId intent extra to decide
 * between resetting the bound device and starting an LE scan, or posting delayed message 1 or 2 to
 * the inherited handler. The upgrader and connection callbacks drive the rest: onStreamReady loads
 * the raw image and starts the transfer, and updateProgress feeds the progress bar.
 * onUpgradeStarted, markInProgress, markUpgradeDone and onUpgradeFinished move upgradeState and
 * upgradeDone. EventBus events reach onEvent between register in onCreate and unregister in
 * onDestroy, and leaving the screen toggles Bluetooth once while upgradeNeeded is still set.
 */
package com.melvetia.fiiapp;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.datasync.DataSyncManager;
import com.melvetia.context.AppLog;
import com.melvetia.device.ConnectCallback;
import com.melvetia.device.DeviceManager;
import com.melvetia.device.ObandDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.device.ObandO2Device;
import com.melvetia.device.BleDevice;
import com.melvetia.event.T3DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.ota.OtaListener;
import com.melvetia.ota.OtaManager;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.DialogCallback;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Firmware upgrade screen for T3 bands. It scans, connects through BleDevice and sends
 * the bundled raw image through OtaManager.
 */
public class T3UpgradeFirmwareActivity extends UpgradeFirmwareActivity implements View.OnClickListener, ActivityCallback,
		ConnectCallback, OtaListener, DialogCallback {

	BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager = null;
	OtaManager upgrader;
	private LinearLayout upgradeLayout;
	private ProgressBar progressBar;
	private TextView percentText;
	private Button cancelButton;
	Dialog dialog;
	
	/**
	 * When this extra is present it is enough to take the scan path in initViews, even with no
	 * stored version.
	 */
	String fixDeviceId;
  
	DeviceManager deviceManager = new DeviceManager();
	
	boolean connected = false;
	
	// 是否需要升级
	private boolean upgradeNeeded;

	// 是否已经升级完成
	private boolean upgradeDone = false;
	
	// 是否正在等待升级
	private boolean awaitingDevice = false;
	
	/**
	 * 0 is idle, 1 follows onUpgradeStarted and 2 follows markInProgress; cancel and back ask for
	 * confirmation only in state 1, onUpgradeFinished reports failure while it is still 1, and
	 * onDestroy sets it back to 0.
	 */
	private int upgradeState = 0;
	
	boolean scanning = true;
	
	BluetoothAdapter.LeScanCallback scanCallback = new UpgradeScanCallback(this);
	
	/**
	 * Returns null for a device that reports no name, so callers must skip nulls. The Bluetooth
	 * address is stored through setDeviceVersion, RSSI becomes the priority, and the UUID text is
	 * set only when the device has cached UUIDs.
	 */
	public static ObandDevice createDevice(BluetoothDevice btDevice, int rssi, boolean isConnected) {
		ObandDevice oDevice = null;
		if (TextUtils.isEmpty(btDevice.getName())) {
			return oDevice;
		}
			
		oDevice = new ObandO2Device();
		oDevice.setDeviceVersion(btDevice.getAddress());
		oDevice.setDeviceId(TextUtils.isEmpty(btDevice.getName()) ? "Unknown" : btDevice.getName());
		oDevice.setDeviceType("T3");						
		oDevice.setBluetoothDevice(btDevice);
		oDevice.setPriority(rssi);
		oDevice.setConnected(false);
		
		if (btDevice.getUuids() != null) {
			oDevice.setUuids(Arrays.toString(btDevice.getUuids()));
		}
		return oDevice;
	}

	/**
	 * A switched-off adapter gives only a toast; otherwise the device becomes BleDevice's target,
	 * the connect call is issued, and its unique id and type are saved to preferences.
	 */
	static void connectForUpgrade(T3UpgradeFirmwareActivity activity, ObandDevice device) {
		if (activity.bluetoothAdapter != null && !activity.bluetoothAdapter.isEnabled()) {
			ToastUtils.show(R.string.startbluetoothtxt);
		} else {
			activity.showProgressDialog(activity.getResources().getString(R.string.beingupgradedtopreparetxt));
			BleDevice.getInstance(activity.context).setTargetDevice(device);
			BleDevice.getInstance(activity.context).connect(activity, DataSyncManager.getInstance().getHandler(), activity);
			Log.d("dev_log", device.getUniqueId());
			PrefUtils.putString(activity, "current_device_ID", device.getUniqueId());
			PrefUtils.putString(activity, "current_divice_type", device.getDeviceType());
		}
	}
	
	/**
	 * Returns false when an adapter exists and is switched off, or when the scan throws (logged).
	 */
	private boolean startScan() {
		try {
			if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
				AppLog.debug("dev_log", "蓝牙未打开！");
				return false;
			}
			// A null adapter passes the check above and throws here; the catch turns that into
			// false as well.
			bluetoothAdapter.startLeScan(scanCallback);
		} catch (Exception e) {
			AppLog.error("dev_log", e.getLocalizedMessage(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Blocks the calling thread for one second between disable and enable.
	 */
	private void resetBluetooth() {
		if (bluetoothAdapter != null) {
			bluetoothAdapter.disable();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bluetoothAdapter.enable();
		}
	}
	
	public final void showProgress(int v) {
		if (progressBar != null) {
			progressBar.setProgress(v);
		}
		if (percentText != null) {
			percentText.setText(String.valueOf(v) + "%");
		}
	}

	@Override
	public final void updateProgress(long bytes) {
		
		// Integer percentage of the image sent, e.g. 51200 of 204800 bytes gives 25; it is stored
		// in the inherited progressPercent before ApplyFirmwareRunnable is posted to the UI
		// thread.
		progressPercent = (int) (bytes * 100 / upgrader.getImageSize());
		
		runOnUiThread(new ApplyFirmwareRunnable(this));
	}

	public final void connectDevice(BluetoothDevice device) {
		upgrader.connect(T3UpgradeFirmwareActivity.this, device);
	}

	@Override
	public final void onSleepItem(SleepItem item) {

	}

	@Override
	public final void onSportItem(SportItem item) {

	}

	@Override
	public final void onVersionRead(String version, int mtu) {
		
		runOnUiThread(new VersionReadTask(this));
		
		// Removing the stored version sends the next initViews down the no-version branch; a retry
		// happens only after markAwaitingDevice has run.
		PrefUtils.remove(context, "hardware_t3_version");
		if (awaitingDevice) {
			upgrader.retry();
		}
	}

	@Override
	public final void onError(String service, String action) {
		
		runOnUiThread(new ShowBluetoothFailureRunnable(this));
	}

	@Override
	public final void initViews() {
		
		upgrader = OtaManager.getInstance();
		upgrader.setListener(T3UpgradeFirmwareActivity.this);
		// Starts true so that leaving the screen resets Bluetooth, unless the version check below
		// clears it.
		upgradeNeeded = true;
		
		fixDeviceId = getIntent().getStringExtra("fixDeviceId");
		
		upgradeLayout = (LinearLayout) findViewById(R.id.ota_upgradelay);
		progressBar = (ProgressBar) findViewById(R.id.ota_upgradeprogress);
		percentText = (TextView) findViewById(R.id.ota_upgradepercenttxt);
		cancelButton = (Button) findViewById(R.id.ota_cancelbtn);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);	

		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		
		String version = PrefUtils.getString(context, "hardware_t3_version");
		// The scan path runs when a version is stored or a fixDeviceId was passed; with neither,
		// message 2 is posted after one second.
		if (!TextUtils.isEmpty(version) || !TextUtils.isEmpty(fixDeviceId)) {
			// version digits without the dots, e.g. "1.20" -> 120
			double versionFloat = 0;
			if (!TextUtils.isEmpty(version)) {
				showProgressDialog(R.string.scanningdevicetxt);
				versionFloat = Double.parseDouble(version.replaceAll("\\.", ""));
			}
			
			// E.g. "1.19" becomes 119 and "1.2" becomes 12, both below 120, so the scan runs; with
			// only fixDeviceId, versionFloat stays 0 and the scan runs without the progress
			// dialog.
			if (versionFloat < 120 ) {
				
				// The bound device is flagged for OTA and the GATT device is reset before
				// scanning; if the scan cannot start, the screen closes.
				if (ObandGattDevice.getInstance(context).getBoundDevice() != null) {
					ObandGattDevice.getInstance(context).getBoundDevice().setAction(ObandDevice.Action.OTA);
				}
				ObandGattDevice.getInstance(context).reset();
				
				if (!startScan()) {
					ToastUtils.show(getResources().getString(R.string.startbluetoothtxt));
					finish();
				}
			} else {
				// No upgrade: clearing upgradeNeeded stops finish and onDestroy from toggling
				// Bluetooth.
				upgradeNeeded = false;
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			
		} else {
			handler.sendEmptyMessageDelayed(2, 1000);
		}
		
	}

	@Override
	public final void onDisconnected() {
		runOnUiThread(new ShowConnectingMessageRunnable(this));
	}

	@Override
	public final void onDataSynced() {
		
		runOnUiThread(new ShowConnectingMessageRunnable(this));
	}

	/**
	 * When an upgrade was needed, the first of finish and onDestroy toggles Bluetooth off and on.
	 */
	@Override
	public void finish() {
		super.finish();
		if (upgradeNeeded) {
			resetBluetooth();
			upgradeNeeded = false;
		}
	}
	
	@Override
	public final void onCancel() {
		upgrader.prepare();
	}

	@Override
	public final void onRebootRequired() {
		// An upgrade that had started (state 1) is retried before the screen closes with the
		// reboot hint.
		if (upgradeState == 1) {
			upgrader.retry();
		}

		ToastUtils.showLong(R.string.rebootphonetxt);
		finish();
	}

	public final void hideUpgradeLayout() {
		if (upgradeLayout != null) {
			upgradeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void markAwaitingDevice() {
		awaitingDevice = true;
	}

	@Override
	public final void onStreamReady() {
		
		connected = true;
		
		runOnUiThread(new StartUpgradeRunnable(this));

		if (connected) {
			
			// Each call opens a fresh stream of the bundled o2_v1 image, and upgradeDone is
			// cleared before start so only a markUpgradeDone during this run counts as success.
			InputStream imageStream = getResources().openRawResource(R.raw.o2_v1);
			upgrader.setImage(imageStream);

			upgradeDone = false;
			upgrader.start();
		} else {
			ToastUtils.showLong(R.string.DFUdeviceisnotconnectedwithphonetxt);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ota_cancelbtn:
			// The cancel button acts only in state 1: it pauses the transfer and asks for
			// confirmation with this activity as the dialog callback, whose onConfirm finishes the
			// screen; in other states the tap does nothing.
			if (upgradeState == 1) {
				upgrader.pause();
				AsyncUtils.showConfirmDialog(this, getResources().getString(R.string.giveupupgradetxt),
						getResources().getString(R.string.tiptxt), getResources().getString(R.string.ok), this);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before any content is set, so it runs before
		// super.onCreate and setContentLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTitleBarVisibility(View.GONE);
		setContentLayout(R.layout.upgradefirmware_layout, this);
		EventBus.getDefault().register(this);
	}

	/**
	 * Scanning stops and the upgrader is shut down before EventBus is unregistered. Bluetooth is
	 * reset here only when an upgrade was needed and finish has not reset it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		dismissProgressDialog();
		
		// Drops a pending message 0, which onEvent schedules ten seconds ahead, so it cannot
		// arrive after destruction.
		if (handler != null && handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
		
		bluetoothAdapter.stopLeScan(scanCallback);
		
		// The flags go back to their idle values before the upgrader is stopped, reset, closed and
		// disconnected.
		upgradeState = 0;
		connected = false;
		awaitingDevice = false;
		
		upgrader.stop();
		upgrader.reset();
		upgrader.close();
		upgrader.disconnect();
		
		EventBus.getDefault().unregister(this);
		
		if (bluetoothAdapter != null && upgradeNeeded) {
			resetBluetooth();
			upgradeNeeded = false;
		}
		
		upgrader.disconnect();
		
		ObandGattDevice.getInstance(context).reset();
	}

	/**
	 * EventBus calls this for each posted T3DeviceEvent. Type 23 with a success value schedules
	 * message 0 in ten seconds; otherwise an extra of 1 shows the low-battery toast and closes the
	 * screen. Type 24 runs PreCheckTask on the UI thread, and type 30 also schedules message 0.
	 */
	public void onEvent(T3DeviceEvent event) {

		if ( event.getType() == 23) {
			if (event.getValue() == ObandO2Device.Response.SUCCESS.getValue()) {
				handler.sendEmptyMessageDelayed(0, 10000);
			} else if (event.getExtra() == 1) {
				ToastUtils.show(R.string.battery_too_low);
				finish();
			}
		}
		
		if ( event.getType() == 24) {
			runOnUiThread(new PreCheckTask(this));
		}
		
    if ( event.getType() == 30) {
    	
			handler.sendEmptyMessageDelayed(0, 10000);
    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back press is handled, not auto-repeats; in state 1 it is consumed and
		// becomes the same pause-and-confirm as the cancel button, otherwise the upgrader is
		// disconnected and back proceeds normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (upgradeState == 1) {
				upgrader.pause();
				AsyncUtils.showConfirmDialog(this, getResources().getString(R.string.giveupupgradetxt),
						getResources().getString(R.string.tiptxt), getResources().getString(R.string.ok), this);
				return true;
			} else {
				upgrader.disconnect();
				return super.onKeyDown(keyCode, event);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onUpgradeFinished() {
		// Clearing awaitingDevice stops a later onVersionRead from retrying; success is reported
		// only after markUpgradeDone, and it then removes the stored version and posts a SyncEvent
		// of type 9.
		awaitingDevice = false;
		
		if (upgradeState == 1) {
			ToastUtils.show(getResources().getString(R.string.upgradefailtxt));
		}
		if (upgradeDone) {
			ToastUtils.show(getResources().getString(R.string.upgradesuccessfullytxt));
			upgradeDone = false;

			runOnUiThread(new UpgradeSuccessTask(this));
			PrefUtils.remove(context, "hardware_t3_version");	
			
			SyncEvent event = new SyncEvent();
			event.setType(9);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public final void onUpgradeStarted() {
		
		runOnUiThread(new UpgradeStartedTask(this));

		// Set after UpgradeStartedTask is posted; from here, cancel and back ask for confirmation.
		upgradeState = 1;
	}

	public final void showUpgradeLayout() {
		if (upgradeLayout != null) {
			upgradeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void markInProgress() {
		upgradeState = 2;
	}

	@Override
	public final void markUpgradeDone() {
		upgradeDone = true;
	}

	@Override
	public final void onUpgradeCancelled() {
		
		runOnUiThread(new ShowRebootPhoneRunnable(this));
	}

	@Override
	public final void onConfirm() {
		finish();
	}
	
	
}
