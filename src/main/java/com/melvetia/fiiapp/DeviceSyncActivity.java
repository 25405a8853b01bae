/*
 * Lets the user pick a scanned Bluetooth band, asks whether it is already bound, binds it if not,
 * then connects it through the driver singleton for its model and stores the synced data. The T2,
 * Oband and Fiiband drivers receive this activity as their callbacks, so sport rows, sleep rows
 * and running totals are saved as they arrive, and onDataSynced closes the sync. The Aurora O2 and
 * T3 paths are driven by EventBus events instead: each handled DeviceEvent or T3DeviceEvent type
 * answers one step and issues the next write or read, and the progress fraction rises to 1.0.
 * These paths share currentDevice, sportTotal and syncTimer, and they set
 * ObandApplication.connectedDevice once a band counts as connected.
 */
package com.melvetia.fiiapp;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetia.adapter.DeviceListAdapter;
import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.BindedDevice;
import com.melvetia.bean.DietItem;
import com.melvetia.bean.RspBindedDevice;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.datasync.DataSyncManager;
import com.melvetia.datasync.SleepSyncManager;
import com.melvetia.datasync.request.DeviceSyncRequest;
import com.melvetia.device.BleObandDevice;
import com.melvetia.device.CommandQueue;
import com.melvetia.device.ConnectCallback;
import com.melvetia.device.DeviceManager;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandBleDevice2;
import com.melvetia.device.ObandDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.device.FiibandGattDevice;
import com.melvetia.device.ObandO2Device;
import com.melvetia.device.SyncCallback;
import com.melvetia.event.T3DeviceEvent;
import com.melvetia.event.DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.listener.health.BindedDeviceListener;
import com.melvetia.listener.health.DeviceBindListener;
import com.melvetia.network.NetworkUtils;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceSyncActivity extends BaseActivity implements ActivityCallback, DeviceBindListener,
        BindedDeviceListener, SyncCallback, ConnectCallback {
    String logTag = "sync_log";
    /**
     * Static, so each new instance overwrites it in onCreate; onDeviceBound uses it to cancel
     * classic discovery before connecting.
     */
    static BluetoothAdapter bluetoothAdapter;
    private ListView deviceListView = null;
    private List<String> deviceNames = new ArrayList<>();
    DeviceListAdapter deviceAdapter;
    List<ObandDevice> scannedDevices = new ArrayList<>();
    DeviceManager deviceManager;
    /**
     * startSync and reconnectDevice point both selectedDevice and currentDevice at the device
     * being synced. selectDevice sets only currentDevice, and onCreate seeds currentDevice from
     * ObandApplication.connectedDevice, which may be null.
     */
    ObandDevice selectedDevice = null;
    String sportUploadReply = null;
    /**
     * onDataSynced fills this list with the rows not yet uploaded for the user id stored under
     * currentuserid; it fills the sleep and diet lists below the same way.
     */
    List<SportItem> sportItems = null;
    String sleepUploadReply = null;
    List<SleepItem> sleepItems = null;
    String dietUploadReply = null;
    List<DietItem> dietItems = null;
    ObandDevice currentDevice;
    TextView tipMessageView;
    Dialog progressDialog;
    protected Dialog loadingDialog;

    private BluetoothManager bluetoothManager;
    protected User user;
    /**
     * Read from the isReConnect intent extra; it is false when the extra is absent.
     */
    boolean isReconnect = false;
    private RelativeLayout headLayout;


    /**
     * Holds the first non-null sport item of a sync. isFirstSportItem turns false once that item
     * is taken, and onDataSynced sets it back to true so the next sync captures again.
     */
    private SportItem firstSportItem;
    private boolean isFirstSportItem = true;

    /**
     * A single timer shared by the Aurora O2 and T3 event paths. Event 15 cancels and replaces it,
     * and events 16, 18 and 19 cancel it.
     */
    private CountDownTimer syncTimer;
    /**
     * Passed to the T2 connect in startSync; reconnectDevice passes true in its place.
     */
    boolean isFirstSync = true;
    boolean isSyncing = false;

    /**
     * Holds the last step total from event 20 or 31. Event 17 reuses it for the final daily
     * summary, so it must keep its value from one event to the next.
     */
    private int sportTotal = 0;
    Date syncDate = new Date();

    /**
     * Set from the event extra by O2 event 31 and by T3 event 20.
     */
    private int calories = 0;

    /**
     * Supplies the sport target that the event chains write to O2 and T3 bands.
     */
    protected SportSetting sportSetting;
    protected SleepSetting sleepSetting;

    protected List<SportRemindItem> sportRemindItems;
    protected List<AlarmClockItem> alarmClockItems;

    /**
     * Receives delayed work: message 12 from rescanDevices and SyncFinishRunnable after event 17.
     * onDestroy clears everything still pending.
     */
    Handler uiHandler = new DeviceSyncHandler(this);

    /**
     * This maps a scanned device to a typed ObandDevice by its name: "Oband", "T2" or "M2" (typed
     * "T2"), "Aurora O2", "DfuTarg" and "T3" keep their own types (the two O2 names as
     * ObandO2Device), and any other non-empty name is typed "Fiiband". Every branch copies the
     * address, rssi and classic flag, and the UUIDs only when they are present. The method never
     * returns null.
     */
    public static ObandDevice createDevice(BluetoothDevice device, int rssi, boolean isclassic) {
        AppLog.info("sync_log", "type:" + device.getType() + "deviceMAC" + device.getAddress() + "devicename"
                + device.getName());
        ObandDevice obandDevice = null;
        // A null or empty name skips every name test and lands in the final else, which types the
        // device T2.
        if (!TextUtils.isEmpty(device.getName())) {
            if ("Oband".equals(device.getName())) {
                obandDevice = new ObandDevice();
                obandDevice.setAddress(device.getAddress());
                if (TextUtils.isEmpty(device.getName())) {
                    obandDevice.setName("Unknown");
                } else {
                    obandDevice.setName(device.getName());
                }
                obandDevice.setDeviceType("Oband");
                obandDevice.setBluetoothDevice(device);
                obandDevice.setRssi(rssi);
                obandDevice.setClassic(isclassic);
                // getUuids may return null. When present, the array is kept as one string in
                // Arrays.toString form, such as [uuidA, uuidB].
                if (device.getUuids() != null) {
                    obandDevice.setUuids(Arrays.toString(device.getUuids()));
                }
            }else if ("T2".equals(device.getName()) || "M2".equals(device.getName())) {
                obandDevice = new ObandDevice();
                obandDevice.setAddress(device.getAddress());
                if (TextUtils.isEmpty(device.getName())) {
                    obandDevice.setName("Unknown");
                } else {
                    obandDevice.setName(device.getName());
                }
                obandDevice.setDeviceType("T2");
                obandDevice.setBluetoothDevice(device);
                obandDevice.setRssi(rssi);
                obandDevice.setClassic(isclassic);
                if (device.getUuids() != null) {
                    obandDevice.setUuids(Arrays.toString(device.getUuids()));
                }
            }else if ("Aurora O2".equals(device.getName())) {
                obandDevice = new ObandO2Device();
                obandDevice.setAddress(device.getAddress());
                if (TextUtils.isEmpty(device.getName())) {
                    obandDevice.setName("Unknown");
                } else {
                    obandDevice.setName(device.getName());
                }
                obandDevice.setDeviceType("Aurora O2");
                obandDevice.setBluetoothDevice(device);
                obandDevice.setRssi(rssi);
                obandDevice.setClassic(isclassic);
                if (device.getUuids() != null) {
                    obandDevice.setUuids(Arrays.toString(device.getUuids()));
                }
            }else if("DfuTarg".equals(device.getName())){
                obandDevice = new ObandO2Device();
                obandDevice.setAddress(device.getAddress());
                if (TextUtils.isEmpty(device.getName())) {
                    obandDevice.setName("Unknown");
                } else {
                    obandDevice.setName(device.getName());
                }
                obandDevice.setDeviceType("DfuTarg");
                obandDevice.setBluetoothDevice(device);
                obandDevice.setRssi(rssi);
                obandDevice.setClassic(isclassic);
                if (device.getUuids() != null) {
                    obandDevice.setUuids(Arrays.toString(device.getUuids()));
                }
            }else if ("T3".equals(device.getName())) {
                obandDevice = new ObandDevice();
                obandDevice.setAddress(device.getAddress());
                if (TextUtils.isEmpty(device.getName())) {
                    obandDevice.setName("Unknown");
                } else {
                    obandDevice.setName(device.getName());
                }
                obandDevice.setDeviceType("T3");
                obandDevice.setBluetoothDevice(device);
                obandDevice.setRssi(rssi);
                obandDevice.setClassic(isclassic);
                if (device.getUuids() != null) {
                    obandDevice.setUuids(Arrays.toString(device.getUuids()));
                }
            } else {
                obandDevice = new ObandDevice();
                obandDevice.setAddress(device.getAddress());
                if (TextUtils.isEmpty(device.getName())) {
                    obandDevice.setName("Unknown");
                } else {
                    obandDevice.setName(device.getName());
                }
                obandDevice.setDeviceType("Fiiband");
                obandDevice.setBluetoothDevice(device);
                obandDevice.setRssi(rssi);
                obandDevice.setClassic(isclassic);
                if (device.getUuids() != null) {
                    obandDevice.setUuids(Arrays.toString(device.getUuids()));
                }
            }
        } else {
            // Here the name is null or empty, so it becomes Unknown. With type T2, startSync
            // drives this device through BleObandDevice.
            obandDevice = new ObandDevice();
            obandDevice.setAddress(device.getAddress());
            if (TextUtils.isEmpty(device.getName())) {
                obandDevice.setName("Unknown");
            } else {
                obandDevice.setName(device.getName());
            }
            obandDevice.setDeviceType("T2");
            obandDevice.setBluetoothDevice(device);
            obandDevice.setRssi(rssi);
            obandDevice.setClassic(isclassic);
            if (device.getUuids() != null) {
                obandDevice.setUuids(Arrays.toString(device.getUuids()));
            }
        }
        return obandDevice;
    }

    /**
     * 按设备类型连接设备并开始同步
     */
    void startSync(ObandDevice device) {
        // The base-class progress dialog is closed first, then this activity's sync dialog is
        // shown if it exists and is not already up.
        dismissProgressDialog();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The event handlers later copy currentDevice into ObandApplication.connectedDevice.
        selectedDevice = currentDevice = device;
        // Branches are tried in order, and each matches either the stored type or the name, so the
        // first hit wins: a device typed Fiiband but named M2 goes to BleObandDevice.
        // getDeviceType must not be null; createDevice always sets it.
        if (device.getDeviceType().equals("T2") || "T2".equals(device.getName()) || "M2".equals(device.getName())) {
            // The returned instance is discarded. The call makes sure the singleton is obtained
            // with this context before the static setDevice runs.
            BleObandDevice.getInstance(context);
            BleObandDevice.setDevice(device);
            // The activity is passed as the context and as each callback, so the driver's reports
            // come back to the callback methods of this class.
            BleObandDevice.getInstance(context).connect(this, isFirstSync, this, this);
        } else if (device.getDeviceType().equals("Oband") || "Oband".equals(device.getName())) {
            ObandBleDevice2.getInstance(context);
            ObandBleDevice2.setDevice(device);
            ObandBleDevice2.getInstance(context);
            // The driver reads the action of the static device, which must be SyncData before
            // connect.
            ObandBleDevice2.getDevice().setAction(ObandDevice.Action.SyncData);
            ObandBleDevice2.getInstance(context).initialize(this, this, this);
        } else if (device.getDeviceType().equals("Fiiband") || "Fiiband".equals(device.getName())) {
            FiibandGattDevice.getInstance(context);
            FiibandGattDevice.setCurrentDevice(device);
            FiibandGattDevice.getInstance(context).initialize(this, this, this);
        } else if (device.getDeviceType().equals("Aurora O2") || "Aurora O2".equals(device.getName())) {
            // The Aurora O2 driver gets the SleepSyncManager handler. Its steps are answered in
            // onEvent(DeviceEvent), which issues each following GattDevice command.
            GattDevice.getInstance(context).setCurrentDevice(device);
            GattDevice.getInstance(context).connectWithHandler(this, SleepSyncManager.getInstance().getHandler(), this);
        } else if (device.getDeviceType().equals("T3") || "T3".equals(device.getName())) {
            // T3 uses ObandGattDevice with the DataSyncManager handler, and onEvent(T3DeviceEvent)
            // drives its steps.
            ObandGattDevice.getInstance(context).setBoundDevice(device);
            ObandGattDevice.getInstance(context).connect(this, DataSyncManager.getInstance().getHandler(), this);
        }
        // A device whose type and name match no branch gets no connect call, yet its address and
        // type are still saved below.
        Log.d(logTag, device.getAddress());
        // These preferences always record the last device passed to startSync or reconnectDevice.
        PrefUtils.putString(this, "current_device_ID", device.getAddress());
        PrefUtils.putString(this, "current_divice_type", device.getDeviceType());
    }

    /**
     * 重新连接设备并开始同步
     */
    static void reconnectDevice(DeviceSyncActivity activity, ObandDevice device, int code) {
        // Static twin of startSync that takes the activity explicitly. It differs in two places:
        // the T2 connect always passes true and 11, and the Aurora O2 connect uses
        // connectWithHandlerIndex with 11.
        activity.dismissProgressDialog();
        if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
        activity.selectedDevice = activity.currentDevice = device;
        if (device.getDeviceType().equals("T2") || "T2".equals(device.getName()) || "M2".equals(device.getName())) {
            BleObandDevice.getInstance(activity.context);
            BleObandDevice.setDevice(device);
            BleObandDevice.getInstance(activity.context).connect(activity, true, activity, activity, 11);
        } else if (device.getDeviceType().equals("Oband") || "Oband".equals(device.getName())) {
            ObandBleDevice2.getInstance(activity.context);
            ObandBleDevice2.setDevice(device);
            ObandBleDevice2.getInstance(activity.context);
            ObandBleDevice2.getDevice().setAction(ObandDevice.Action.SyncData);
            ObandBleDevice2.getInstance(activity.context).initialize(activity, activity, activity);
        } else if (device.getDeviceType().equals("Fiiband") || "Fiiband".equals(device.getName())) {
            FiibandGattDevice.getInstance(activity.context);
            FiibandGattDevice.setCurrentDevice(device);
            FiibandGattDevice.getInstance(activity.context).initialize(activity, activity, activity);
        } else if (device.getDeviceType().equals("Aurora O2") || "Aurora O2".equals(device.getName())) {
            GattDevice.getInstance(activity.context).setCurrentDevice(device);
            GattDevice.getInstance(activity.context).connectWithHandlerIndex(activity,
                    SleepSyncManager.getInstance().getHandler(), activity, 11);
        } else if (device.getDeviceType().equals("T3") || "T3".equals(device.getName())) {
            ObandGattDevice.getInstance(activity.context).setBoundDevice(device);
            ObandGattDevice.getInstance(activity.context).connect(activity,
                    DataSyncManager.getInstance().getHandler(), activity);
        }
        Log.d(activity.logTag, device.getAddress());
        PrefUtils.putString(activity, "current_device_ID", device.getAddress());
        PrefUtils.putString(activity, "current_divice_type", device.getDeviceType());
    }

    static void queryDeviceBinding(DeviceSyncActivity activity, ObandDevice device) {
        // Unlike startSync, no dialog is dismissed first; the dialog is shown only if it is not
        // already visible.
        if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
        // The lookup for this device runs on a separate thread, so this method returns at once.
        new DeviceBindQueryThread(activity, device).start();
    }

    static void selectDevice(DeviceSyncActivity activity, ObandDevice device) {
        // Only currentDevice changes here. The follow-up runs through runOnUiThread, so this may
        // be called from a scan or worker thread.
        activity.currentDevice = device;
        activity.runOnUiThread(new DeviceSelectedRunnable(activity));
    }

    static void rescanDevices(DeviceSyncActivity activity) {
        // A fresh DeviceScanCallback replaces the listener before scanning starts.
        activity.isSyncing = false;
        activity.deviceManager.setScanListener(new DeviceScanCallback(activity));
        // Message 12 is queued before the scan starts and reaches DeviceSyncHandler 10000 ms later
        // (1000 * 10), whether or not a band is found. onDestroy removes it if the activity ends
        // first.
        activity.uiHandler.sendEmptyMessageDelayed(12, 1000 * 10);
        activity.deviceManager.startScan(activity);
    }

    /**
     * Either dialog may be null. Dialog allows dismissing one that is not showing.
     */
    final void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 获得设备信息后
     */
    @Override
    public final void onBindedDevice(RspBindedDevice result) {
        // An error response closes the dialogs and is only logged; nothing is retried.
        if (isResponseError(result)) {
            dismissDialogs();
            AppLog.info("sync_log", "getUserDeviceByDeviceCallBack error");
        } else {
            // A null result with no error does nothing, which leaves the dialog up.
            if (result != null) {
                List<BindedDevice> devices = result.getResult();
                if (devices != null) {
                    // An empty list means nobody holds this band. A bind request then goes out
                    // with the account stored under currentaccount and the device address as the
                    // serial, and this activity is passed as its listener.
                    if (devices.isEmpty()) {
                        String currentaccount = PrefUtils.getString(context, "currentaccount");
                        // currentDevice must be set by now; a null here would throw.
                        String sn = currentDevice.getAddress();
                        new DeviceSyncRequest(this).requestBind(currentaccount, sn, this);
                    } else {
                        // Only the first entry is compared with this user's id. A match stops
                        // discovery on the UI thread; any other owner gets the already-bound
                        // toast, and the screen closes.
                        if (devices.get(0).getUserId().equals(userId)) {
                            runOnUiThread(new DiscoveryStopTask(this));
                        } else {
                            dismissDialogs();
                            ToastUtils.show(R.string.binded);
                            finish();
                        }
                    }
                } else {
                    // A null list is reported as a network failure.
                    dismissDialogs();
                    ToastUtils.show(R.string.network_fail);
                }
            }
        }
    }

    /**
     * 绑定成功后
     */
    @Override
    public final void onDeviceBound(RspStringEntity result) {
        // Both dialogs close whatever the outcome, and an error response ends here with no
        // message.
        dismissProgressDialog();
        dismissDialogs();
        if (!isResponseError(result)) {
            ToastUtils.show(R.string.binddevicesuccesstxt);
            if (currentDevice != null) {
                // Scanning and classic discovery are stopped before connecting, because discovery
                // running alongside a connection attempt slows it down. A null currentDevice
                // leaves the band bound but not synced.
                deviceManager.stopScan();
                bluetoothAdapter.cancelDiscovery();
                startSync(currentDevice);
            }
        }
    }

    /**
     * 步数数据实时保存
     */
    @Override
    public final void onSportItem(SportItem item) {
        // 记录第一条步数记录
        if (isFirstSportItem) {
            if (item != null) {
                firstSportItem = item;
                isFirstSportItem = false;
            }
        }
        // Each row is saved as it arrives, so an interrupted sync keeps what came before.
        DatabaseManager dManager = new DatabaseManager(this);
        // item must not be null, because this assignment would throw.
        item.setUserId(userId);
        Log.d(logTag, "onStepItemSave");
        dManager.upsertSportItem(item);
    }

    /**
     * 睡眠数据实时保存
     */
    @Override
    public final void onSleepItem(SleepItem item) {
        DatabaseManager dManager = new DatabaseManager(this);
        // The row is stamped with this activity's user id before insertion, overwriting whatever
        // the driver set.
        item.setUserId(userId);
        dManager.insertSleepItem(item);
        Log.d(logTag, "onSleepItemSave");
    }

    @Override
    public final void onError(String errorCode, String errorMsg) {
        AppLog.error(logTag, "errorCode=====" + errorCode + "======errorMsg=====" + errorMsg);
        // runOnUiThread posts SyncErrorRunnable when called from another thread and runs it at
        // once when already on the UI thread.
        runOnUiThread(new SyncErrorRunnable(this));
    }

    @Override
    public final void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.sync_rel_head);
        deviceListView = (ListView) findViewById(R.id.list_devices);

        deviceAdapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        // Clicks on a device row go to DeviceItemClickListener, which receives this activity.
        deviceListView.setOnItemClickListener(new DeviceItemClickListener(this));
    }

    @Override
    public final void onDisconnected() {
        // A dropped connection only closes the dialogs. Nothing here reconnects or finishes the
        // screen.
        dismissProgressDialog();
        dismissDialogs();
    }

    /**
     * 同步结束后
     */
    @Override
    public final void onDataSynced() {
        ObandApplication.connectedDevice = currentDevice;
        isFirstSportItem = true;
        // Unuploaded rows are looked up by the user id stored under currentuserid, while the day's
        // statistics below use the userId field.
        sportItems = databaseManager.getUnuploadedSportItems(PrefUtils.getString(this, "currentuserid"));
        sleepItems = databaseManager.getUnuploadedSleepItems(PrefUtils.getString(this, "currentuserid"));
        dietItems = databaseManager.getUnuploadedDietItems(PrefUtils.getString(this, "currentuserid"));

        // 获得今天的数据
        Date date = new Date();
        int totalSleepMinutes = databaseManager.getSleepMinutes(date, userId);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(date);
        // Yesterday is now minus 1440 minutes, so it keeps the current time of day.
        currentCalendar.add(Calendar.MINUTE, -24 * 60);
        Date yesterday = currentCalendar.getTime();
        // Today's sleep is increased by yesterday's minutes within the bounds 12 * 60 and 24 * 60.
        // For example, 180 minutes today plus 240 in that range stores 420.
        int nightSleepMinutes = databaseManager.getNightSleepMinutes(yesterday, userId, 12 * 60, 24 * 60);
        totalSleepMinutes += nightSleepMinutes;

        // Deep sleep is summed the same way, with value 0 for today and for yesterday's range.
        int totalDeepSleepMinutes = databaseManager.getTotalSleepMinutes(date, userId, 0);
        int nightDeepSleep = databaseManager.getSleepMinutesByValueInRange(yesterday, userId, 0, 12 * 60, 24 * 60);
        totalDeepSleepMinutes += nightDeepSleep;

        int dietCals = databaseManager.getDietCalories(date, userId);

        // Sleep, deep sleep and diet calories go into one statistics upsert for today;
        // saveDailySummary writes the steps and sport calories instead.
        databaseManager.upsertSleepDietStatistic(totalSleepMinutes, totalDeepSleepMinutes, dietCals, date, userId);
        runOnUiThread(new SyncDoneRunnable(this));
    }

    @Override
    public final void onProgress(int sportTotal, int calories) {
        // Driver progress reports refresh the day's summary with the band's running totals.
        saveDailySummary(sportTotal, calories);
    }

    @Override
    public final void onDistance(double value) {
        // The driver's value is passed unchanged to showProgress as the fraction shown.
        showProgress(value);
    }

    // 记录更新当日最新的运动量和卡路里两个数据
    public final void saveDailySummary(int sportTotal, int calories) {
        Date date = new Date();
        int dailyCalories = calories;
        // Reported calories of 0 fall back to the stored total for the day.
        if (dailyCalories == 0) {
            dailyCalories = databaseManager.getTotalCalorie(date, userId);
        }
        int dailyStep = databaseManager.getTotalStepCount(date, userId);
        // Steps keep the larger of the reported and stored counts. For example, reported 5200
        // against stored 4800 gives 5200, and reported 3000 gives 4800.
        if (sportTotal > dailyStep) {
            dailyStep = sportTotal;
        }
        int totalSleep = databaseManager.getSleepMinutes(date, userId);
        int deepSleep = databaseManager.getTotalSleepMinutes(date, userId, 0);
        int dietCals = databaseManager.getDietCalories(date, userId);
        AppLog.info("sync_log", "totalsleep:" + totalSleep + " deepsllep:" + deepSleep + " diet:" + dietCals
                + "sportTotal:" + dailyStep + "calTotal:" + dailyCalories);
        // Called from onProgress and from the event chains at events 20, 31 and 17.
        databaseManager.upsertDataStatistic(dailyStep, totalSleep, deepSleep, dietCals, dailyCalories, date, userId);
    }

    @Override
    public void finish() {
        super.finish();
        // Pending byte requests in the shared CommandQueue are cleared after finishing, so
        // requests queued for this band do not stay behind. Every finish call, including those in
        // the event handlers, passes through here.
        CommandQueue.getInstance().byteRequestQueue.clear();
    }

    /**
     * Uploads the sport items not yet on the server; handler code 0 or 1 follows.
     */
    public final void uploadSportItems() {
        // Without a network no thread is started, and the upload chain stops here.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new SportItemUploadThread(this).start();
        }
    }

    /**
     * Uploads the sleep items not yet on the server; handler code 2 or 3 follows.
     */
    public final void uploadSleepItems() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new SleepItemUploadThread(this).start();
        }
    }

    /**
     * Uploads the diet items not yet on the server; handler code 4 or 5 follows.
     */
    public final void uploadDietItems() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new DietItemUploadThread(this).start();
        }
    }

    /**
     * Sends the day's sport total as a profile update.
     */
    public final void uploadSportTotal() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new SportTotalUploadThread(this).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so onDestroy can always call stopScan, even when onCreate finishes early
        // because Bluetooth is off.
        deviceManager = new DeviceManager();
        // Registration comes before the connect thread starts, so DeviceEvent, T3DeviceEvent and
        // SyncEvent posts made during connection reach the onEvent methods. onDestroy unregisters.
        EventBus.getDefault().register(this);
        setTitleText(R.string.text_sync);
        setTitleTextColor(getResources().getColor(R.color.baseframebuttontxtselectedcolor));
        setContentLayout(R.layout.device_sync, this);
        progressDialog = AsyncUtils.createProgressDialog(context, getResources()
                .getString(R.string.devicesyncdatatxt), null);
        // tipMessageView is the message view inside the dialog's own layout, not the activity's.
        tipMessageView = (TextView) progressDialog.findViewById(R.id.tip_dialog_msg);

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // currentDevice starts as the band already connected, if there is one.
        currentDevice = ObandApplication.connectedDevice;
        isReconnect = getIntent().getBooleanExtra("isReConnect", false);
        // 当没有任何设备连上时
        if (ObandApplication.connectedDevice == null) {
            // With no connected band, only the BleObandDevice, ObandBleDevice2 and
            // FiibandGattDevice drivers are reset here; the back key resets all five.
            BleObandDevice.getInstance(context).reset();
            ObandBleDevice2.getInstance(context).reset();
            FiibandGattDevice.getInstance(context).reset();
        }
        // 判断蓝牙是否打开
        if (bluetoothAdapter.isEnabled()) {
            // Settings load on a background thread. With Bluetooth off, the user is told to enable
            // it and the screen closes, and onDestroy still undoes the EventBus registration.
            new Thread(new SettingsLoadTask(this)).start();
        } else {
            ToastUtils.show(R.string.startbluetoothtxt);
            finish();
        }
    }

    /**
     * 当关闭后执行
     */
    @Override
    protected void onDestroy() {
        AppLog.error(logTag, "ondestroyed=========" + selectedDevice);
        // 停止扫描蓝牙
        deviceManager.stopScan();
        // Pending handler messages and runnables, such as message 12 and SyncFinishRunnable, are
        // dropped so none of them runs after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        deviceNames.clear();
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        EventBus.getDefault().unregister(this);
        dismissDialogs();
        super.onDestroy();
    }

    // O2 设备的同步事件
    public void onEvent(DeviceEvent event) {
        // Each type is tested by its own if, not else-if. An event has one type, so at most one
        // block does work, and a finish call does not end the method.
        if (event.getType() == 2) {
            finish();
        }

        // Type 25 marks the band connected before closing; type 2 closes without doing so.
        if (event.getType() == 25) {
            ObandApplication.connectedDevice = currentDevice;
            finish();
        }

        if (event.getType() == 8) {
            int errorcode = event.getValue();
            // Type 8 carries a status. Success marks the band connected and starts with the time
            // write; value 11 marks it connected and closes; any other value asks the band to
            // bind, and type 9 answers that request.
            if (errorcode == ObandO2Device.Response.SUCCESS.getValue()) {
                ObandApplication.connectedDevice = currentDevice;
                showProgress(0.1);
                GattDevice.getInstance(context).writeCurrentTime();
            }else if (errorcode == 11) {
                ObandApplication.connectedDevice = currentDevice;
                finish();
            } else {
                GattDevice.getInstance(context).bindDevice();
            }
        }

        // Type 34 has the same three outcomes as type 8, but it starts with writeUserProfile
        // instead of the time write.
        if (event.getType() == 34) {
            int errorcode = event.getValue();
            if (errorcode == ObandO2Device.Response.SUCCESS.getValue()) {
                ObandApplication.connectedDevice = currentDevice;
                showProgress(0.1);
                GattDevice.getInstance(context).writeUserProfile();
            }else if (errorcode == 11) {
                ObandApplication.connectedDevice = currentDevice;
                finish();
            } else {
                GattDevice.getInstance(context).bindDevice();
            }
        }

        if (event.getType() == 9) {
            if (event.getValue() == ObandO2Device.Response.SUCCESS.getValue()) {
                GattDevice.getInstance(context).writeCurrentTime();
            } else {
                Toast.makeText(context, "bind failure", 3).show();
            }
        }
        // From here the chain moves one step per type. Each success raises the progress fraction
        // and issues the next GattDevice call. A failure shows a toast and sends nothing further.
        if (event.getType() == 10) {
            if (event.isSuccess()) {
                showProgress(0.2);
                GattDevice.getInstance(context).writeUserProfile();
            } else {
                Toast.makeText(context, "write time failure", 3).show();
            }
        }

        if (event.getType() == 32) {
            if (event.isSuccess()) {
                showProgress(0.3);
                // The target is 10000 when sportSetting or its value is missing. Otherwise the
                // trimmed value is parsed, so " 8000" gives 8000, and a non-numeric value makes
                // parseInt throw.
                int sportTarget = sportSetting == null || TextUtils.isEmpty(sportSetting.getValue()) ? 10000 : Integer.parseInt(sportSetting
                        .getValue().toString().trim());
                GattDevice.getInstance(context).writeSportTarget(sportTarget);
            } else {
                Toast.makeText(context, "write time failure", 3).show();
            }
        }
        if (event.getType() == 33) {
            if (event.isSuccess()) {
                showProgress(0.2);
                GattDevice.getInstance(context).writeCurrentTime();
            } else {
                Toast.makeText(context, "write time failure", 3).show();
            }
        }

        if (event.getType() == 14) {

            if (event.isSuccess()) {
                showProgress(0.3);
                int sportTarget = sportSetting == null || TextUtils.isEmpty(sportSetting.getValue()) ? 10000 : Integer.parseInt(sportSetting
                        .getValue().toString().trim());
                GattDevice.getInstance(context).writeSportTarget(sportTarget);
            } else {
                Toast.makeText(context, "write userinfo failure", 3).show();
            }
        }

        if (event.getType() == 13) {

            if (event.isSuccess()) {
                showProgress(0.35);
                GattDevice.getInstance(context).writeSleepSetting();
            } else {
                Toast.makeText(context, "write userinfo failure", 3).show();
            }
        }

        // Types 22 and 21 carry no success check, so they always issue their next write.
        if (event.getType() == 22) {
            showProgress(0.4);
            GattDevice.getInstance(context).writeSedentaryRemind();
        }

        if (event.getType() == 21) {
            showProgress(0.45);
            GattDevice.getInstance(context).writeAlarmClocks();
        }

        // Type 11 answers the sleep-setting write, and success reads the band's total steps.
        if (event.getType() == 11) {
            if (event.isSuccess()) {
                showProgress(0.5);
                GattDevice.getInstance(context).readTotalSteps();
            } else {
                Toast.makeText(context, "write sleep setting failure", 3).show();
            }
        }

        if (event.getType() == 20) {
            // Type 20 brings the step total in its value. The summary is saved with calories 0, so
            // the stored calorie total is used, and then syncTime is requested.
            sportTotal = event.getValue();
            saveDailySummary(sportTotal, 0);
            showProgress(0.6);
            GattDevice.getInstance(context).syncTime();
        }

        if (event.getType() == 31) {
            sportTotal = event.getValue();
            // Type 31 also keeps the extra in calories, but the summary call still passes 0.
            calories = event.getExtra();
            saveDailySummary(sportTotal, 0);
            showProgress(0.6);
            GattDevice.getInstance(context).syncTime();
        }

        if (event.getType() == 15) {
            if (event.isSuccess()) {
                showProgress(0.7);
                if (syncTimer != null) {
                    syncTimer.cancel();
                }
                // A successful type 15 replaces any running timer with a 2000 ms timer that ticks
                // every 50 ms. Types 16, 18 and 19 cancel it, so O2SyncTimer only runs to
                // completion when none of them arrives within 2000 ms.
                syncTimer = new O2SyncTimer(DeviceSyncActivity.this, 2000L, 50L);
                if (syncTimer != null) {
                    syncTimer.start();
                }
            } else {
                Toast.makeText(context, "request sync failure", 3).show();
            }
        }

        if (event.getType() == 16) {
            // Types 16, 18 and 19 stop the timer and step the progress from 0.75 to 0.9.
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            showProgress(0.75);
        }

        if (event.getType() == 18) {
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            showProgress(0.8);
        }

        if (event.getType() == 19) {
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            showProgress(0.9);
        }

        if (event.getType() == 17) {
            ObandApplication.connectedDevice = currentDevice;
            showProgress(1.0);
            // Type 17 ends the sync. Its extra is divided by 1000 and passed as the calories
            // argument: 45000 gives 45, and an extra under 1000 gives 0, which makes
            // saveDailySummary use the stored calorie total.
            int duration = event.getExtra();
            saveDailySummary(sportTotal, duration / 1000);

            // SyncFinishRunnable runs 1000 ms later, so the full-progress text stays up while the
            // version read goes out.
            uiHandler.postDelayed(new SyncFinishRunnable(this), 1000L);
            // the firmware version read; its answer (event 28) starts the battery read
            GattDevice.getInstance(context).readVersionCharacteristic();
        }
        if (event.getType() == 28) {
            GattDevice.getInstance(context).readBatteryCharacteristic();
        }
    }

    // T3 设备的同步事件
    public void onEvent(T3DeviceEvent event) {
        // Mirrors onEvent(DeviceEvent) on ObandGattDevice with a different step order. A
        // successful type 8 starts with writeUserInfo, type 14 then writes the time, and type 10
        // writes the sport target.
        if (event.getType() == 2) {
            finish();
        }

        if (event.getType() == 8) {
            int errorcode = event.getValue();
            if (errorcode == ObandO2Device.Response.SUCCESS.getValue()) {
                ObandApplication.connectedDevice = currentDevice;
                showProgress(0.1);
                ObandGattDevice.getInstance(context).writeUserInfo();
            }else if (errorcode == 11) {
                ObandApplication.connectedDevice = currentDevice;
                finish();
            } else {
                ObandGattDevice.getInstance(context).bindDevice();
            }
        }

        // Type 9 answers the bind request sent after a non-success type 8.
        if (event.getType() == 9) {
            if (event.getValue() == ObandO2Device.Response.SUCCESS.getValue()) {
                ObandGattDevice.getInstance(context).writeUserInfo();
            } else {
                Toast.makeText(context, "bind failure", 3).show();
            }
        }
        if (event.getType() == 10) {
            if (event.isSuccess()) {
                showProgress(0.3);
                // Same target rule as the O2 chain: 10000 when no value is set.
                int sportTarget = sportSetting == null || TextUtils.isEmpty(sportSetting.getValue()) ? 10000 : Integer.parseInt(sportSetting
                        .getValue().toString().trim());
                ObandGattDevice.getInstance(context).writeSportTarget(sportTarget);
            } else {
                Toast.makeText(context, "write time failure", 3).show();
            }
        }

        if (event.getType() == 14) {

            if (event.isSuccess()) {
                showProgress(0.2);
                ObandGattDevice.getInstance(context).writeCurrentTime();
            } else {
                Toast.makeText(context, "write userinfo failure", 3).show();
            }
        }

        if (event.getType() == 13) {

            if (event.isSuccess()) {
                showProgress(0.35);
                ObandGattDevice.getInstance(context).writeSleepSetting();
            } else {
                Toast.makeText(context, "write userinfo failure", 3).show();
            }
        }

        // As on the O2 path, types 22 and 21 have no success check.
        if (event.getType() == 22) {

            showProgress(0.4);
            ObandGattDevice.getInstance(context).writeSedentaryReminder();
        }

        if (event.getType() == 21) {
            showProgress(0.45);
            ObandGattDevice.getInstance(context).writeAlarms();
        }

        if (event.getType() == 11) {
            if (event.isSuccess()) {
                showProgress(0.5);
                ObandGattDevice.getInstance(context).readTotalSteps();
            } else {
                Toast.makeText(context, "write sleep setting failure", 3).show();
            }
        }

        if (event.getType() == 20) {
            sportTotal = event.getValue();
            // Unlike O2 type 20, this one keeps the extra in calories, but the summary still
            // receives 0.
            calories = event.getExtra();
            saveDailySummary(sportTotal, 0);
            showProgress(0.6);
            ObandGattDevice.getInstance(context).syncTime();
        }

        if (event.getType() == 15) {
            if (event.isSuccess()) {
                showProgress(0.7);
                if (syncTimer != null) {
                    syncTimer.cancel();
                }
                // This is the same timer rule as the Aurora O2 path, but it uses T3SyncTimer.
                syncTimer = new T3SyncTimer(DeviceSyncActivity.this, 2000L, 50L);
                if (syncTimer != null) {
                    syncTimer.start();

                }
            } else {
                Toast.makeText(context, "request sync failure", 3).show();
            }
        }

        if (event.getType() == 16) {
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            showProgress(0.75);
        }

        if (event.getType() == 18) {
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            showProgress(0.8);
        }

        if (event.getType() == 19) {
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            showProgress(0.9);
        }

        if (event.getType() == 17) {
            ObandApplication.connectedDevice = currentDevice;
            showProgress(1.0);
            int duration = event.getExtra();
            saveDailySummary(sportTotal, duration / 1000);

            uiHandler.postDelayed(new SyncFinishRunnable(this), 1000L);
            // Type 17 finishes as on the O2 path, but the read issued here is readCharacteristic;
            // type 28 then triggers the battery read.
            ObandGattDevice.getInstance(context).readCharacteristic();
        }
        if (event.getType() == 28) {
            ObandGattDevice.getInstance(context).readBatteryCharacteristic();
        }
    }

    /**
     * BLE同步事件处理
     */
    public void onEvent(SyncEvent event) {
        // Only type 4 is handled. greenrobot EventBus calls onEvent on the posting thread by
        // default, so the database work in onDataSynced runs on whichever thread posted the event.
        if (event.getType() == 4) {
            AppLog.debug("sync_log", "event SYNC_FINISHED in devicesyncactivity>>>>>>");
            onDataSynced();
        }
    }

    public final void showProgress(double value) {
        // The text is read on the calling thread and the view update is posted to the UI thread,
        // so background event handlers can call this directly.
        String msg = getResources().getString(R.string.syncprogress);
        runOnUiThread(new ProgressTextUpdater(this, msg, value));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键时断开所有设备连接
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back resets all five drivers. super.onKeyDown is still called afterwards, so default
            // back handling goes on.
            BleObandDevice.getInstance(context).reset();
            ObandBleDevice2.getInstance(context).reset();
            FiibandGattDevice.getInstance(context).reset();
            GattDevice.getInstance(context).reset();
            ObandGattDevice.getInstance(context).reset();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // This override stops no scan or connection; that happens in onDestroy and on the back
        // key.
        AppLog.info("sync_log", "on pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}// end class
