/*
 * Runs an over-the-air firmware upgrade for an O2 band through FirmwareUpdater, whose listener
 * callbacks this activity implements. initViews picks the path from the stored hardware version
 * and fixDeviceId: neither present posts handler message 2, a version below 119 resets the Gatt
 * device and starts an LE scan, and 119 or above posts message 1. Once the updater reports the
 * stream ready, the bundled raw firmware is uploaded; byte counts become percentages shown on the
 * UI thread. upgradeStage, upgradeSucceeded and waitingForReboot record how far the upgrade got.
 * Back and cancel pause a running transfer behind a confirm dialog, and finish and onDestroy tear
 * down the updater and may toggle the Bluetooth adapter.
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
import com.melvetia.context.AppLog;
import com.melvetia.datasync.SleepSyncManager;
import com.melvetia.device.ConnectCallback;
import com.melvetia.device.DfuBleDevice;
import com.melvetia.device.DeviceManager;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandDevice;
import com.melvetia.device.ObandO2Device;
import com.melvetia.event.DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.ota.FirmwareUpdater;
import com.melvetia.ota.OtaListener;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.DialogCallback;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Arrays;

public class O2UpgradeFirmwareActivity extends UpgradeFirmwareActivity implements View.OnClickListener, ActivityCallback, ConnectCallback, OtaListener, DialogCallback {
    private ProgressBar progressBar;
    private TextView percentText;
    private Button cancelButton;
    private LinearLayout upgradeLayout;
    /**
     * While this is true, the first of finish and onDestroy turns the adapter off and on and clears
     * it. It starts cleared for stored versions of 119 or above.
     */
    private boolean adapterNeedsReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        setContentLayout(R.layout.upgradefirmware_layout, this);
        EventBus.getDefault().register(this);

    }

    @Override
    public void initViews() {
        firmwareUpdater = FirmwareUpdater.getInstance();
        firmwareUpdater.setListener(this);

        // Set before the version check; only the branch for 119 or above clears it.
        adapterNeedsReset = true;
        fixDeviceId = getIntent().getStringExtra("fixDeviceId");
        upgradeLayout = (LinearLayout) findViewById(R.id.ota_upgradelay);
        progressBar = (ProgressBar) findViewById(R.id.ota_upgradeprogress);
        percentText = (TextView) findViewById(R.id.ota_upgradepercenttxt);
        cancelButton = (Button) findViewById(R.id.ota_cancelbtn);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        String saveversion = PrefUtils.getString(context, "hardware_version");
        if (TextUtils.isEmpty(saveversion) && TextUtils.isEmpty(fixDeviceId)) {
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            // With no stored version but a fixDeviceId, version stays 0.0, so the scan path runs
            // without the scanning dialog.
            double version = 0.0;
            if (!TextUtils.isEmpty(saveversion)) {
                showProgressDialog(R.string.scanningdevicetxt);
                // Dots are stripped before parsing, so "1.1.9" becomes 119.0 and takes the no-scan
                // branch, while "1.1.8" becomes 118.0 and scans. Non-numeric text makes
                // parseDouble throw.
                String sv = saveversion.replaceAll("\\.", "");
                version = Double.parseDouble(sv);
            }

            if (version < 119) {
                // The current device, if any, is marked for OTA and the shared GattDevice reset
                // before scanning; if the scan cannot start, a toast shows and the activity
                // finishes.
                if (GattDevice.getInstance(context).getCurrentDevice() != null) {
                    GattDevice.getInstance(context).getCurrentDevice().setAction(ObandDevice.Action.OTA);
                }
                GattDevice.getInstance(context).reset();
                if (!startScan()) {
                    ToastUtils.show(getResources().getString(R.string.startbluetoothtxt));
                    finish();
                }
            } else {
                adapterNeedsReset = false;
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }

    }

    /**
     * Returns null for a device with an empty or null name; otherwise an unconnected ObandO2Device
     * with model "Aurora O2", the scan's address, name and rssi, and its UUIDs as Arrays.toString
     * text when present.
     */
    public static ObandDevice buildDevice(BluetoothDevice result, int rssi, boolean isClassic) {
        ObandDevice device = null;
        if (!TextUtils.isEmpty(result.getName())) {
            device = new ObandO2Device();
            device.setAddress(result.getAddress());
            if (TextUtils.isEmpty(result.getName())) {
                device.setName("Unknown");
            } else {
                device.setName(result.getName());
            }
            device.setModel("Aurora O2");
            device.setDevice(result);
            device.setRssi(rssi);
            device.setConnected(false);
            if (result.getUuids() != null) {
                device.setUuids(Arrays.toString(result.getUuids()));
            }
        }
        return device;
    }

    /**
     * With the adapter disabled only a toast appears; otherwise the DFU device is pointed at
     * device and connected with activity as callback on SleepSyncManager's handler. Then the
     * device version is stored under current_device_ID and its type under current_divice_type.
     */
    static void prepareUpgrade(O2UpgradeFirmwareActivity activity, ObandDevice device) {
        if (activity.bluetoothAdapter != null && !activity.bluetoothAdapter.isEnabled()) {
            ToastUtils.show(R.string.startbluetoothtxt);
        } else {
            activity.showProgressDialog(activity.getResources().getString(R.string.beingupgradedtopreparetxt));
            DfuBleDevice.getInstance(activity.context).setTargetDevice(device);
            DfuBleDevice.getInstance(activity.context).connect(activity, SleepSyncManager.getInstance().getHandler(), activity);
            Log.d("alex_log", device.getDeviceId());
            PrefUtils.putString(activity, "current_device_ID", device.getDeviceVersion());
            PrefUtils.putString(activity, "current_divice_type", device.getDeviceType());
        }
    }

    /**
     * Returns false when an adapter exists and is disabled, or when startLeScan throws (logged).
     */
    private boolean startScan() {
        try {
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                AppLog.warn("alex_log", "蓝牙未打开！");
                return false;
            }
            // Results arrive through scanCallback; a null adapter reaches this call, throws
            // NullPointerException and is caught, giving false.
            bluetoothAdapter.startLeScan(scanCallback);
        } catch (Exception ex) {
            AppLog.error("alex_log", ex.getLocalizedMessage(), ex);
            return false;
        }
        return true;
    }

    Dialog dialog;
    private BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;

    /**
     * Built once with the activity, so onDestroy's stopLeScan receives the same callback the scan
     * was started with.
     */
    BluetoothAdapter.LeScanCallback scanCallback = new UpgradeScanCallback(this);
    String fixDeviceId;

    @Override
    public void finish() {
        super.finish();
        // resetBluetooth blocks the calling thread for one second between disabling and enabling
        // the adapter.
        if (adapterNeedsReset) {
            resetBluetooth();
            adapterNeedsReset = false;
        }
    }

    boolean autoScan = true;

    /**
     * Takes 0 to 100 and shows it on the bar and as text such as "42%"; callers off the UI thread
     * wrap it in runOnUiThread.
     */
    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (percentText != null) {
            percentText.setText(progress + "%");
        }
    }

    FirmwareUpdater firmwareUpdater;
    private boolean upgradeSucceeded = false;
    private boolean waitingForReboot = false;
    DeviceManager deviceManager = new DeviceManager();
    private int upgradeStage = 0; // 0: idle, 1: upgrade in progress, 2: after onStageChanged()

    @Override
    public void updateProgress(final long bytes) {
        // Computed in long arithmetic before the int cast, e.g. 51,200 of 204,800 bytes gives 100
        // * 51200 / 204800 = 25. The result goes through the inherited progressPercent field to
        // the UI runnable.
        progressPercent = (int) (100 * bytes / firmwareUpdater.getFileSize());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(progressPercent);
            }
        });
    }

    public void connectDevice(BluetoothDevice device) {
        firmwareUpdater.connect(this, device);
    }

    @Override
    public void onSleepItem(SleepItem item) {
    }

    @Override
    public void onSportItem(SportItem item) {
    }

    @Override
    public void onVersionRead(String data, int newBootloader) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideUpgradeLayout();
            }
        });

        // The stored version is cleared once the device reports one, and a reboot requested
        // through markAwaitingDevice is carried out now.
        PrefUtils.remove(context, "hardware_version");
        if (waitingForReboot) {
            firmwareUpdater.restartDevice();
        }
    }

    @Override
    public void onError(String message, String action) {
        runOnUiThread(new ShowBluetoothFailureRunnable(this));
    }

    @Override
    public void onDataSynced() {
        runOnUiThread(new ShowConnectingMessageRunnable(this));
    }

    @Override
    public void onDisconnected() {
        runOnUiThread(new ShowConnectingMessageRunnable(this));
    }

    @Override
    public void onCancel() {
        // Cancel on the give-up dialog resumes the paused transfer.
        firmwareUpdater.resumeTransfer();
    }

    @Override
    public void onRebootRequired() {
        // The device is restarted only while an upload is in stage 1; the activity finishes either
        // way.
        if (upgradeStage == 1) {
            firmwareUpdater.restartDevice();
        }
        ToastUtils.showLong(R.string.rebootphonetxt);
        finish();
    }

    public void hideUpgradeLayout() {
        if (upgradeLayout != null) {
            upgradeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void markAwaitingDevice() {
        // Read by onVersionRead to restart the device, and cleared by onUpgradeFinished and
        // onDestroy.
        waitingForReboot = true;
    }

    @Override
    public void onStreamReady() {
        deviceConnected = true;
        runOnUiThread(new StartUpgradeRunnable(this));
        if (deviceConnected) {
            // upgradeSucceeded is cleared before startUpload, so only a markUpgradeDone from this
            // upload counts in onUpgradeFinished.
            InputStream inputStream = getResources().openRawResource(R.raw.o2_v1);
            firmwareUpdater.setFirmwareStream(inputStream);
            upgradeSucceeded = false;
            firmwareUpdater.startUpload();
        } else {
            ToastUtils.showLong(R.string.DFUdeviceisnotconnectedwithphonetxt);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ota_cancelbtn:
                // Only stage 1 pauses the transfer; the dialog then either finishes the activity
                // through onConfirm or resumes through onCancel. Other stages ignore the button.
                if (upgradeStage == 1) {
                    firmwareUpdater.pauseTransfer();
                    AsyncUtils.showConfirmDialog(this, getResources().getString(R.string.giveupupgradetxt), getResources().getString(R.string.tiptxt),
                            getResources().getString(R.string.ok), this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // Message 0 is the ten-second timer scheduled by device events 23 and 30; it is removed so
        // it cannot fire after teardown.
        if (handler != null && handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        bluetoothAdapter.stopLeScan(scanCallback);

        upgradeStage = 0;
        deviceConnected = false;
        waitingForReboot = false;
        firmwareUpdater.stopTransfer();
        firmwareUpdater.closeConnection();
        firmwareUpdater.clearCallbacks();
        firmwareUpdater.disconnect();
        EventBus.getDefault().unregister(this);
        if (bluetoothAdapter != null) {
            if (adapterNeedsReset) {
                resetBluetooth();
                adapterNeedsReset = false;
            }
        }
        firmwareUpdater.disconnect();
        GattDevice.getInstance(context).reset();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press acts, not auto-repeats. In stage 1 the key is consumed
                // behind the pause dialog; otherwise the updater disconnects and default back
                // handling runs.
                if (event.getRepeatCount() == 0) {
                    if (upgradeStage == 1) {
                        firmwareUpdater.pauseTransfer();
                        AsyncUtils.showConfirmDialog(this, getResources().getString(R.string.giveupupgradetxt), getResources().getString(R.string.tiptxt),
                                getResources().getString(R.string.ok), this);
                        return true;
                    } else {
                        firmwareUpdater.disconnect();
                        return super.onKeyDown(keyCode, event);
                    }
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpgradeFinished() {
        waitingForReboot = false;
        // A stage still at 1 means the upload never reached markInProgress, so failure is
        // reported.
        if (upgradeStage == 1) {
            ToastUtils.show(getResources().getString(R.string.upgradefailtxt));
        }

        // On success the bar shows 100 and the activity finishes on the UI thread, the stored
        // version is cleared and SyncEvent 9 is posted.
        if (upgradeSucceeded) {
            ToastUtils.show(getResources().getString(R.string.upgradesuccessfullytxt));
            upgradeSucceeded = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(100);
                    O2UpgradeFirmwareActivity.this.finish();
                }
            });

            PrefUtils.remove(context, "hardware_version");
            SyncEvent evf = new SyncEvent();
            evf.setType(9);
            EventBus.getDefault().post(evf);
        }
    }

    @Override
    public void onUpgradeStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(0);
            }
        });
        // From here on, the cancel button and back key pause the transfer instead of leaving.
        upgradeStage = 1;
    }

    public void showUpgradeLayout() {
        if (upgradeLayout != null) {
            upgradeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void markInProgress() {
        // Stage 2 stops the cancel button and back key from pausing, and marks the upgrade as not
        // failed for onUpgradeFinished.
        upgradeStage = 2;
    }

    @Override
    public void markUpgradeDone() {
        upgradeSucceeded = true;
    }

    @Override
    public void onUpgradeCancelled() {
        runOnUiThread(new ShowRebootPhoneRunnable(this));
    }

    private void resetBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
            try {
                // An interrupt is only logged; the adapter is re-enabled either way.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bluetoothAdapter.enable();

        }
    }

    @Override
    public void onConfirm() {
        finish();
    }

    public void onEvent(DeviceEvent ev) {
        if (ev.getType() == 23) {
            // Event 23 with a success value arms the ten-second message 0; a failure with extra 1
            // shows the low-battery toast and finishes, and other failures do nothing.
            if (ev.getValue() == ObandO2Device.Response.SUCCESS.getValue()) {
                handler.sendEmptyMessageDelayed(0, 10000);
            } else {
                if (ev.getExtra() == 1) {
                    ToastUtils.show(R.string.battery_too_low);
                    finish();
                }
            }
        }
        if (ev.getType() == 24) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Event 24 cancels the pending ten-second message and hides the upgrade layout
                    // on the UI thread.
                    handler.removeMessages(0);
                    hideUpgradeLayout();
                }
            });

        }
        if (ev.getType() == 30) {
            handler.sendEmptyMessageDelayed(0, 10000);
        }

    }
}
