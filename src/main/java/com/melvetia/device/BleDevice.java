/*
 * Singleton driver for a BLE device reached through a service with one write and one notify
 * characteristic. initialize closes any old gatt, passes the target's getDeviceVersion() value as
 * the address to getRemoteDevice, and posts a BleConnectTask to the main looper.
 * BleDeviceGattCallback then discovers services, resolves the two characteristics and enables
 * indication and notification on them. A successful descriptor write on the notify characteristic
 * leads to sendPacket, which writes one sync packet, and notified values go to activityHandler.
 * reset clears the buffers and both CommandQueue queues and closes the gatt.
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

public final class BleDevice extends ObandDevice {
    static String logTag = "jason_log";

    /**
     * Read by BleDeviceGattCallback when it resolves the write and notify characteristics after
     * discovery.
     */
    static String serviceUuid = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";

    private static String deviceInfoServiceUuid = "0000180a-0000-1000-8000-00805f9b34fb";

    /**
     * If discovery finds a service with this UUID, the callback skips the normal setup and posts a
     * type 30 event instead.
     */
    public static final UUID dfuServiceUuid = UUID.fromString("00001530-1212-efde-1523-785feabcd123");

    /**
     * Set to InstructionIndicateOn on every initialize. BleDeviceGattCallback.onDescriptorWrite
     * sends the sync packet only in that mode.
     */
    ObandDevice.StartType startType;

    /**
     * Receives each notified value as msg.obj. Only connect sets it, so after a plain initialize
     * it may stay null and notifications are then dropped.
     */
    Handler activityHandler;
    private final String writeUuidString = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private final String notifyUuidString = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static BleDevice instance;
    private Handler handler;
    private Context appContext;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private List<Byte[]> sendBuffer = new ArrayList<>();
    private List<Byte[]> receiveBuffer = new ArrayList<>();
    private List<Byte> byteBuffer = new ArrayList<>();
    private List<Byte[]> packetBuffer = new ArrayList<>();

    /**
     * Replaced by BleConnectTask and again on every connection state change. initialize and reset
     * close whatever gatt is held here.
     */
    public BluetoothGatt gatt;

    /**
     * Both are assigned in onServicesDiscovered. sendPacket writes to writeCharacteristic, so it
     * needs discovery to have finished first.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    private boolean ready = false;
    /**
     * The device to connect to. initialize reads its deviceVersion, so it must be set with
     * setTargetDevice first. reset clears it only when a gatt exists.
     */
    private ObandDevice targetDevice;

    public int settingE = -1;
    public int settingF = -1;
    public int settingG = -1;
    public int settingH = -1;
    public int settingI = -1;
    public int settingJ = -1;
    public int settingK = -1;
    public int settingL = -1;
    public int settingM = -1;
    public int settingN = -1;
    public int settingO = -1;
    public int syncIndex = -1;

    /**
     * Lazily creates the single instance under the class lock. The Context passed on the first
     * call is the one kept, and later contexts are ignored.
     */
    public static synchronized BleDevice getInstance(Context context) {
        if (instance == null) {
            instance = new BleDevice(context);
        }
        return instance;
    }

    /**
     * Built with this instance and handed to connectGatt by BleConnectTask, so every GATT event of
     * this connection comes back to this object.
     */
    BluetoothGattCallback gattCallback = new BleDeviceGattCallback(this);

    /**
     * Looks up the BluetoothManager and its adapter once. On failure it only logs, leaving
     * bluetoothAdapter null, and initialize relies on the adapter being present.
     */
    private BleDevice(Context context) {
        this.appContext = context;
        boolean bluetoothReady = true;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) this.appContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                AppLog.error(logTag,
                        "Unable to initialize BluetoothManager.");
                bluetoothReady = false;
            }
        }
        if (bluetoothReady) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                AppLog.error(logTag,
                        "Unable to obtain a BluetoothAdapter.");
                bluetoothReady = false;
            }
        }
        if (!bluetoothReady) {
            System.out.println("Unable to initialize Bluetooth");
        }
    }

    public final void setTargetDevice(ObandDevice device) {
        targetDevice = device;
    }

    public final boolean connect(Context context,
                                 Handler activityHandler, ConnectCallback connectCallback) {

        // Stored before initialize so the callback can forward notifications from the very first
        // connection.
        this.activityHandler = activityHandler;
        return initialize(context, connectCallback);
    }

    @Override
    public final boolean initialize(Context context,
                                    Action action, ConnectCallback connectCallback) {
        super.initialize(context, action, connectCallback);
        // The previous client is closed before a new connectGatt, so only one client is held at a
        // time.
        if (gatt != null) {
            gatt.close();
        }
        this.startType = StartType.InstructionIndicateOn;
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(targetDevice
                .getDeviceVersion());
        if (remoteDevice == null) {
            AppLog.info(logTag,
                    "Device not found.  Unable to connect.");
        }
        // connectGatt runs on the context's main looper through this Handler. initialize returns
        // true at once, before any connection exists.
        handler = new Handler(context.getMainLooper());
        handler.post(new BleConnectTask(this, remoteDevice, context));
        return true;
    }

    @Override
    public final boolean initialize(Context context,
                                    ConnectCallback connectCallback) {
        // The two-argument form uses the SyncData action.
        return initialize(context, Action.SyncData, connectCallback);
    }

    public final void sendPacket() {
        // Each call takes a fresh id from nextId and keeps it in syncIndex.
        syncIndex = ObandApplication.nextId();
        // Uses ObandO2Device's packet builder with TYPE_SYNC, the new syncIndex and no payload.
        byte[] bs = ObandO2Device.buildPacket(1, ObandO2Device.TYPE_SYNC, syncIndex, null);
        System.out.println(">>>>>>>>>>>>");
        // Each byte prints as a signed decimal, e.g. 0xA5 shows as -91.
        for (int i = 0; i < bs.length; i++) {
            System.out.print(bs[i] + ",");
        }
        System.out.println(">>>>>>>>>>>>");
        writeDataToDevice(bs, writeCharacteristic);
    }

    @Override
    public final void reset() {
        super.reset();
        // Without a gatt nothing below runs. The target, connectedDevice, the buffers and the
        // CommandQueue queues are then left as they were.
        if (gatt == null) {
            return;
        }
        targetDevice = null;
        // Clears the app-wide connected device, which ActivityCheckHandler reads to choose its
        // battery request.
        ObandApplication.connectedDevice = null;
        sendBuffer.clear();
        receiveBuffer.clear();
        byteBuffer.clear();
        packetBuffer.clear();
        // Each queue is cleared and notifyAll is called under that queue's own lock, so any thread
        // waiting on it wakes and finds it empty.
        synchronized (CommandQueue.getInstance().requestQueue) {
            CommandQueue.getInstance().requestQueue.clear();
            CommandQueue.getInstance().requestQueue.notifyAll();
        }
        synchronized (CommandQueue.getInstance().byteRequestQueue) {
            CommandQueue.getInstance().byteRequestQueue.clear();
            CommandQueue.getInstance().byteRequestQueue.notifyAll();
        }
        AppLog.info("jason_log", "close connect>>>>>>>>>>>>");
        gatt.close();
    }

    /**
     * Synchronized on the instance, so two writes cannot interleave setValue and
     * writeCharacteristic. Without a gatt, the value is set but nothing is sent.
     */
    private synchronized void writeDataToDevice(byte[] data,
                                                BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(data);
        AppLog.debug(logTag, "writeDataToDevice:"
                + HexUtils.toHexString(data) + ",UUID:"
                + characteristic.getUuid().toString());
        if (gatt != null) {
            gatt.writeCharacteristic(characteristic);
        }
    }


}
