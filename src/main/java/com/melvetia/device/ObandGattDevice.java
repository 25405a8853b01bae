/*
 * Wraps one Bluetooth LE GATT link to a band as a lazily created singleton and turns app data into
 * command packets for it. Most commands are built the same way: draw a fresh id from
 * ObandApplication.nextId() and store it in that command's index field, encode the payload, frame
 * it with ObandO2Device.buildPacket(category, command, id, payload), wrap it in a CommandPacket
 * aimed at writeCharacteristic, and add it to the shared CommandQueue. connect and initialize stop
 * any reconnect thread, close the previous gatt and post a T3ConnectTask on the main looper.
 * handleDisconnect starts or wakes the reconnect thread. reset tears the link down and empties the
 * queues. setBoundDevice must be called before initialize, because initialize reads the device
 * address from the bound device.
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
import com.melvetia.event.T3DeviceEvent;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.ContactUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Gatt设备
 */
public final class ObandGattDevice extends ObandDevice {

    static String logTag = "dev_log";
    /**
     * 128-bit UART service UUID. The write and notify characteristic UUIDs below share its base
     * and differ only in the last digit of the first group (…0002 and …0003).
     */
    static String uartServiceUuid = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Standard Bluetooth SIG UUIDs: 0x180A is Device Information and 0x180F is Battery Service,
     * each expanded onto the base UUID.
     */
    static String deviceInfoServiceUuid = "0000180a-0000-1000-8000-00805f9b34fb";
    static String batteryServiceUuid = "0000180f-0000-1000-8000-00805f9b34fb";
    /**
     * Null while no link is held. reset disconnects, closes and nulls it, and most senders do
     * nothing while it is null.
     */
    public BluetoothGatt gatt;
    /**
     * Created on the first disconnect and later used as the monitor for wake-ups. connect stops it
     * and drops the reference, so the next disconnect creates a new one.
     */
    T3ReconnectThread reconnectThread;
    BluetoothGattCallback gattCallback;
    StartType startType;
    Handler callbackHandler;
    ConnectCallback connectCallback;
    int bleState = -1;
    Context appContext;
    /**
     * Checked by login and set to false by reset.
     */
    boolean connected;
    private Context deviceContext;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ObandGattDevice instance;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private final String writeCharUuid = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private final String notifyCharUuid = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    private ObandDevice boundDevice;
    BluetoothGattCharacteristic versionCharacteristic;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic batteryCharacteristic;
    /**
     * These four lists are cleared together by reset, along with both CommandQueue queues.
     */
    private List<Byte[]> pendingCommands = new ArrayList<Byte[]>();
    private List<Byte[]> pendingWrites = new ArrayList<Byte[]>();
    private List<Byte> pendingBytes = new ArrayList<Byte>();
    private List<Byte[]> pendingPackets = new ArrayList<>();
    private Handler connectHandler;
    private boolean busy = false;

    /**
     * Each index holds the id of the most recent command of its kind and stays -1 until that
     * command is first built. The same id goes into the packet header and the CommandPacket.
     * messageIndex is shared by sendSms, sendIncomingCall, sendNotification and sendMessage.
     */
    public int loginIndex = -1;
    public int bindIndex = -1;
    public int timeIndex = -1;
    public int alarmIndex = -1;
    public int messageIndex = -1;
    public int sportTargetIndex = -1;
    public int userInfoIndex = -1;
    public int syncIndex = -1;
    public int stepsIndex = -1;
    public int sedentaryIndex = -1;
    public int sleepIndex = -1;
    public int spareIndex = -1;

    static String batteryCharUuid;
    static String versionCharUuid;

    /**
     * Failures to get the manager or adapter are only logged, so the instance is created either
     * way. initialize needs bluetoothAdapter to be non-null.
     */
    private ObandGattDevice(Context context) {
        deviceContext = context;
        // One callback object is made per instance and given this device.
        gattCallback = new ObandDeviceGattCallback(this);
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) deviceContext.getSystemService(Context
                    .BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                AppLog.error(logTag, "Unable to initialize BluetoothManager.");
            }
        }

        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                AppLog.error(logTag, "Unable to obtain a BluetoothAdapter.");
            }
        }

        // Reports to standard output as well when either the manager or the adapter is missing.
        if (!(bluetoothManager != null && bluetoothAdapter != null)) {
            System.out.println("Unable to initialize Bluetooth");
        }
    }

    // 断开连接处理
    final void handleDisconnect() {
        // While the action is OTA, a disconnect neither starts nor wakes the reconnect thread.
        if (getAction() != null && getAction().equals(Action.OTA)) {
            return;
        }
        // The first disconnect creates and starts the thread. Later disconnects call notifyAll on
        // it, which needs its monitor held or Java throws IllegalMonitorStateException.
        if (reconnectThread == null) {
            reconnectThread = new T3ReconnectThread(this);
            reconnectThread.start();
        } else {
            synchronized (reconnectThread) {
                reconnectThread.notifyAll();
            }
        }
        AppLog.info(logTag, "Disconnected from GATT server.");
    }

    /**
     * Synchronized so that two threads cannot both build an instance. Only the first caller's
     * context is kept, and later context arguments are ignored.
     */
    public static synchronized ObandGattDevice getInstance(Context context) {
        if (instance == null) {
            instance = new ObandGattDevice(context);
        }
        return instance;
    }

    /**
     * Returns the contact name found by ContactUtils for the number, or the number itself when the
     * lookup gives an empty result. The lookup runs twice, once for the test and once for the
     * value.
     */
    private static String localizeName(String name) {
        return !TextUtils.isEmpty(ContactUtils.getContactName(context, name))
                ? ContactUtils.getContactName(context, name) : name;
    }


    /**
     * Writes one chunk on the T3 link; ByteQueueThread's twin of GattDevice.writeCharacteristic.
     */
    @SuppressWarnings("deprecation")
    public synchronized boolean writeCharacteristic(byte[] data,
            BluetoothGattCharacteristic characteristic) {
        // Synchronized on this instance, the same monitor used by sendNotification and
        // sendMessage. The value is set on the characteristic before the write. When gatt is null
        // no write happens but true is still returned, so true does not prove the bytes were sent.
        characteristic.setValue(data);
        if (gatt != null && !gatt.writeCharacteristic(characteristic)) {
            AppLog.warn(logTag, "writeDataToDevice failed");
            return false;
        }
        return true;
    }

    public final void readCharacteristic() {
        // Does nothing while gatt is null.
        if (gatt != null) {
            DescriptorWriter.readCharacteristic(gatt, versionCharacteristic);
        }
    }

    public final void syncTime() {
        // Category 5, command 1, no payload. Unlike most senders, it queues without a gatt check.
        syncIndex = ObandApplication.nextId();
        byte[] byteRequests = ObandO2Device.buildPacket(5, 1, syncIndex, null);
        CommandPacket commandPacket = new CommandPacket(syncIndex, byteRequests,
                writeCharacteristic);
        AppLog.info(logTag, "发送同步命令");
        CommandQueue.getInstance().addByteRequest(commandPacket);
    }

    /**
     * super.reset runs first. Teardown happens only when a gatt exists. connected = false and the
     * type-26 event happen on every call, even when there was no link.
     */
    @Override
    public final void reset() {
        super.reset();
        if (gatt != null) {
            boundDevice = null;
            ObandApplication.connectedDevice = null;
            pendingCommands.clear();
            pendingWrites.clear();
            pendingBytes.clear();
            pendingPackets.clear();
            // Each queue is cleared and notified while its own monitor is held, so threads waiting
            // on it wake to find it empty.
            synchronized (CommandQueue.getInstance().requestQueue) {
                CommandQueue.getInstance().requestQueue.clear();
                CommandQueue.getInstance().requestQueue.notifyAll();
            }
            synchronized (CommandQueue.getInstance().byteRequestQueue) {
                CommandQueue.getInstance().byteRequestQueue.clear();
                CommandQueue.getInstance().byteRequestQueue.notifyAll();
            }
            AppLog.verbose("dev_log", "close connect>>>>>>>>>>>>");
            // disconnect drops the link first and close then releases the client. Nulling gatt
            // afterwards makes the senders stop queuing.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connected = false;

        T3DeviceEvent  deviceEvent = new T3DeviceEvent();
        deviceEvent.setType(26);
        EventBus.getDefault().post(deviceEvent);
    }

    public final void setBoundDevice(ObandDevice device) {
        boundDevice = device;
    }

    /**
     * Payload layout is [name length][name bytes][text length][text bytes], with each length in
     * one byte. For example, name "Al" and text "hi" give 6 bytes [2,'A','l',2,'h','i']. In the
     * loop, i = 1..2 copy the name, i = 3 (nameLen + 1) writes the text length, and i = 4..5 read
     * textBytes[i - 2 - 2]. If the name is empty or encoding fails, message stays null and the
     * packet is built with a null payload. Category 4, command 4.
     */
    public final void sendSms(String phone, String content) {
        byte[] message;
        if (gatt != null) {
            String localizedName = localizeName(phone);
            message = null;
            if (!TextUtils.isEmpty(localizedName)) {
                try {
                    byte[] nameBytes = localizedName.getBytes("utf-8");
                    byte[] textBytes = content.getBytes("utf-8");
                    message = new byte[1 + 1 + nameBytes.length + textBytes.length];

                    message[0] = ByteUtils.toBytes(nameBytes.length, 1)[0];
                    AppLog.info(logTag, "SMSname：" + localizedName + ",length:" + nameBytes.length);
                    AppLog.info(logTag, "SMScontext：" + content + ",length:" + textBytes.length);

                    for (int i = 1; i < message.length; i++) {
                        if (i <= nameBytes.length) {
                            message[i] = nameBytes[i - 1];
                        } else {
                            if (i == nameBytes.length + 1) {
                                message[i] = ByteUtils.toBytes(textBytes.length, 1)[0];
                            } else {
                                message[i] = textBytes[i - nameBytes.length - 2];
                            }
                        }

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            AppLog.info(logTag, "短信写入内容：" + String.valueOf(message));
            messageIndex = ObandApplication.nextId();
            byte[] byteRequests = ObandO2Device.buildPacket((byte) 4, (byte) 4,
                    messageIndex, message);
            CommandPacket commandPacket = new CommandPacket(messageIndex, byteRequests,
                    writeCharacteristic);
            CommandQueue.getInstance().addByteRequest(commandPacket);
        }
    }

    /**
     * Queues the given ack bytes as they are, with no index and no framing through buildPacket.
     */
    public final void sendAck(byte[] ack) {
        CommandPacket commandPacket = new CommandPacket(ack, writeCharacteristic);
        AppLog.info(logTag, "返回ACK包");
        CommandQueue.getInstance().addByteRequest(commandPacket);
    }

    /**
     * Stores the handler, context and callback and resets bleState to -1. It then stops any
     * reconnect thread, wakes it while holding its monitor, and forgets it before starting a new
     * connection through initialize.
     */
    public final boolean connect(Context context, Handler handler, ConnectCallback
            connectCallback) {
        bleState = -1;
        callbackHandler = handler;
        appContext = context;
        this.connectCallback = connectCallback;

        if (reconnectThread != null) {
            synchronized (reconnectThread) {
                try {
                    reconnectThread.stop(false);
                    reconnectThread.notifyAll();
                    reconnectThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return initialize(context, connectCallback);
    }

    /**
     * Closes any previous gatt (without nulling it), marks the start type and forces the bound
     * device's action to SyncData whatever action was passed in. It then resolves the remote
     * device from the bound device's getDeviceVersion() value and posts the connect task. It
     * always returns true; the outcome of the connection is not part of the return value.
     */
    @Override
    public final boolean initialize(Context context, Action action, ConnectCallback
            connectCallback) {
        super.initialize(context, action, connectCallback);
        if (gatt != null) {
            gatt.close();
        }

        startType = StartType.InstructionIndicateOn;

        // boundDevice must already be set through setBoundDevice, or this dereference fails.
        boundDevice.setAction(Action.SyncData);

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(boundDevice
                .getDeviceVersion());
        if (device == null) {
            AppLog.info(logTag, "Device not found.  Unable to connect.");
        }

        // A new handler is made on each call, bound to the main looper of the given context, so
        // T3ConnectTask runs on the main thread.
        connectHandler = new Handler(context.getMainLooper());
        connectHandler.post(new T3ConnectTask(this, device, context));

        return true;
    }

    /**
     * Stores the context and callback, then delegates with the SyncData action.
     */
    @Override
    public final boolean initialize(Context context, ConnectCallback connectCallback) {
        appContext = context;
        this.connectCallback = connectCallback;
        return initialize(context, Action.SyncData, connectCallback);
    }

    public final ObandDevice getBoundDevice() {
        return boundDevice;
    }

    public final void writeSportTarget(int target) {
        // byteSport is recombined with byteSport[0] as the most significant byte, then converted
        // back through the same helper to form the 4-byte payload. Category 2, command 5.
        if (gatt != null) {
            int sport = 0;
            byte[] byteSport = ByteUtils.toBytes(target, 4);
            sport |= (byteSport[0] & 0xFF) << 24;
            sport |= (byteSport[1] & 0xFF) << 16;
            sport |= (byteSport[2] & 0xFF) << 8;
            sport |= byteSport[3] & 0xFF;
            sportTargetIndex = ObandApplication.nextId();
            byte[] head = ByteUtils.toBytes(sport, 4);
            byte[] byteRequests = ObandO2Device.buildPacket((byte) 2, (byte) 5,
                    sportTargetIndex, head);
            CommandPacket commandPacket = new CommandPacket(sportTargetIndex,
                    byteRequests, writeCharacteristic);
            AppLog.info(logTag, "写入运动目标设置");
            CommandQueue.getInstance().addByteRequest(commandPacket);
        }
    }

    public final void readBatteryCharacteristic() {
        if (gatt != null) {
            DescriptorWriter.readCharacteristic(gatt, batteryCharacteristic);
        }
    }

    /**
     * Uses the same [name length][name][text length][text] layout as sendSms. The text is the
     * localized R.string.in_call resource, not the number. A null payload is sent when the name is
     * empty or encoding fails. Category 4, command 1.
     */
    public final void sendIncomingCall(String phone) {
        if (gatt != null) {
            String localizedName = localizeName(phone);
            byte[] inCallBytes = null;
            if (!TextUtils.isEmpty(localizedName)) {

                String inCall = context.getResources().getString(R.string.in_call);
                try {
                    byte[] nameBytes = localizedName.getBytes("utf-8");
                    byte[] contextBytes = inCall.getBytes("utf-8");
                    inCallBytes = new byte[1 + 1 + nameBytes.length + contextBytes.length];
                    inCallBytes[0] = ByteUtils.toBytes(nameBytes.length, 1)[0];
                    AppLog.info(logTag, "name：" + localizedName + ",length:" + nameBytes.length);
                    AppLog.info(logTag, "contextByte：" + contextBytes.toString() + ",length:" + contextBytes.length);
                    AppLog.info(logTag, "buf：" + contextBytes.toString() + ",length:" + inCallBytes.length);
                    for (int i = 1; i < inCallBytes.length; i++) {
                        if (i <= nameBytes.length) {
                            inCallBytes[i] = nameBytes[i - 1];
                        } else {
                            if (i == nameBytes.length + 1) {
                                inCallBytes[i] = ByteUtils.toBytes(contextBytes.length, 1)[0];
                            } else {
                                AppLog.info(logTag, "i:" + i);
                                inCallBytes[i] = contextBytes[i - nameBytes.length - 2];
                            }
                        }

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            AppLog.info(logTag, "来电提醒写入内容：" + String.valueOf(inCallBytes));
            messageIndex = ObandApplication.nextId();
            byte[] byteRequests = ObandO2Device.buildPacket((byte) 4, (byte) 1,
                    messageIndex, inCallBytes);
            CommandPacket commandPacket = new CommandPacket(messageIndex, byteRequests,
                    writeCharacteristic);
            AppLog.info(logTag, "写入来电提醒震动");
            CommandQueue.getInstance().addByteRequest(commandPacket);

        }
    }

    /**
     * The whole body runs inside a catch of Exception, so any failure is printed and nothing is
     * queued. For example, "Mail:Hello" gives title "Mail" and text "Hello". "Hello" becomes
     * ":Hello", with an empty title, giving [0,5,'H','e','l','l','o']. Category 4, command 5.
     * Synchronized on this instance.
     */
    public final synchronized void sendNotification(String body) {
        try {
            if (!TextUtils.isEmpty(body)) {
                // The body is split at its first ':' into title and text; a body with no ':' is
                // all text. The text is cut to 200 UTF-8 bytes, so its one-byte length holds it.
                String[] strings = (body.contains(":") ? body : ":" + body).split(":", 2);

                byte[] titleByte = strings[0].getBytes("utf-8");
                // Each pass removes the last code point, so a surrogate pair is never split. Only
                // the text is cut; the title is not.
                while (strings[1].getBytes("utf-8").length > 200) {
                    strings[1] = strings[1].substring(0, strings[1].offsetByCodePoints(strings[1].length(), -1));
                }

                byte[] textByte = strings[1].getBytes("utf-8");

                AppLog.info(logTag, "context:" + body + ",length:" + body.length());
                AppLog.info(logTag, "titleByte:" + strings[0] + ",length:" + titleByte.length);
                AppLog.info(logTag, "strContext:" + strings[1] + ",length:" + textByte.length);

                byte[] message = new byte[1 + 1 + titleByte.length + textByte.length];
                message[0] = ByteUtils.toBytes(titleByte.length, 1)[0];
                // With a title of length t, i = 1..t copy the title, i = t + 1 writes the text
                // length, and the rest read textByte[i - t - 2].
                for (int i = 1; i < message.length; i++) {
                    if (i <= titleByte.length) {
                        message[i] = titleByte[i - 1];
                    } else {
                        if (i == titleByte.length + 1) {
                            message[i] = ByteUtils.toBytes(textByte.length, 1)[0];
                        } else {
                            AppLog.info(logTag, "titleByte:" + strings[0] + ",length:" + titleByte.length);
                            message[i] = textByte[i - titleByte.length - 2];
                        }
                    }

                }
                messageIndex = ObandApplication.nextId();

                byte[] byteRequests = ObandO2Device.buildPacket((byte) 4, (byte) 5,
                        messageIndex, message);
                CommandPacket commandPacket = new CommandPacket(messageIndex, byteRequests,
                        writeCharacteristic);
                CommandQueue.getInstance().addByteRequest(commandPacket);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same title/text payload as sendNotification without the logging, and sends it as
     * category 4, command 6. Errors are printed and nothing is queued.
     */
    public final synchronized void sendMessage(String body) {
        try {
            if (!TextUtils.isEmpty(body)) {
                // Split and cut as in sendNotification.
                String[] strings = (body.contains(":") ? body : ":" + body).split(":", 2);
                byte[] titleByte = strings[0].getBytes("utf-8");
                while (strings[1].getBytes("utf-8").length > 200) {
                    strings[1] = strings[1].substring(0, strings[1].offsetByCodePoints(strings[1].length(), -1));
                }

                byte[] textByte = strings[1].getBytes("utf-8");

                byte[] message = new byte[1 + 1 + titleByte.length + textByte.length];
                message[0] = ByteUtils.toBytes(titleByte.length, 1)[0];
                for (int i = 1; i < message.length; i++) {
                    if (i <= titleByte.length) {
                        message[i] = titleByte[i - 1];
                    } else {
                        if (i == titleByte.length + 1) {
                            message[i] = ByteUtils.toBytes(textByte.length, 1)[0];
                        } else {
                            message[i] = textByte[i - titleByte.length - 2];
                        }
                    }

                }
                messageIndex = ObandApplication.nextId();
                byte[] byteRequests = ObandO2Device.buildPacket((byte) 4, (byte) 6,
                        messageIndex, message);
                CommandPacket commandPacket = new CommandPacket(messageIndex, byteRequests,
                        writeCharacteristic);
                CommandQueue.getInstance().addByteRequest(commandPacket);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void login() {
        AppLog.error(logTag, "connected:" + connected);
        // When not connected, no login is sent. handleDisconnect starts or wakes the reconnect
        // thread instead.
        if (!connected) {
            handleDisconnect();
        } else {
            String userId = PrefUtils.getString(deviceContext, "currentuserid");
            if (!TextUtils.isEmpty(userId)) {
                // The id with hyphens removed is copied into a zero-padded 32-byte buffer. For
                // example, a 36-character id with four hyphens becomes 32 bytes and fills the
                // buffer exactly. Longer ids are logged and nothing is sent, and an empty id sends
                // nothing. getBytes uses the platform default charset.
                userId = userId.replaceAll("-", "");
                byte[] userIdData = new byte[32];
                byte[] userIdBytes = userId.getBytes();
                if (userIdBytes.length > userIdData.length) {
                    AppLog.error(logTag, "illegal userId");
                } else {
                    System.arraycopy(userIdBytes, 0, userIdData, 0, userIdBytes.length);
                    loginIndex = ObandApplication.nextId();
                    AppLog.error(logTag, ">>>>>>login_index:" + loginIndex);
                    byte[] byteRequests = ObandO2Device.buildPacket((byte) 3, ObandO2Device
                            .TYPE_SPORT, loginIndex, userIdData);
                    CommandPacket commandPacket = new CommandPacket(loginIndex, byteRequests,
                            writeCharacteristic);
                    // Drops every queued byte request so that login is the only pending packet.
                    // This clear is done without holding the queue's monitor.
                    CommandQueue.getInstance().byteRequestQueue.clear();
                    AppLog.info(logTag, "写入登录命令");
                    CommandQueue.getInstance().addByteRequest(commandPacket);
                }
            }
        }
    }

    /**
     * Encodes the user id exactly as login does but sends category 3 with LEVEL_LOW as the
     * command. It checks neither connected nor gatt and leaves the queue as it is.
     */
    public final void bindDevice() {
        String userId = PrefUtils.getString(deviceContext, "currentuserid");
        if (!TextUtils.isEmpty(userId)) {
            userId = userId.replaceAll("-", "");
            byte[] userIdData = new byte[32];
            byte[] userIdBytes = userId.getBytes();
            if (userIdBytes.length > userIdData.length) {
                AppLog.error(logTag, "illegal userId");
            } else {
                System.arraycopy(userIdBytes, 0, userIdData, 0, userIdBytes.length);

                bindIndex = ObandApplication.nextId();
                byte[] byteRequests = ObandO2Device.buildPacket((byte) 3,
                        ObandO2Device.LEVEL_LOW, bindIndex, userIdData);
                CommandPacket commandPacket = new CommandPacket(bindIndex, byteRequests,
                        writeCharacteristic);
                AppLog.info(logTag, "绑定设备");
                CommandQueue.getInstance().addByteRequest(commandPacket);
            }
        }
    }

    public final void writeCurrentTime() {
        // Packs the local time into 32 bits: seconds in bits 0-5, minutes 6-11, hours 12-16, day
        // 17-21, month 22-25, and year minus 2000 from bit 26. For example, year field 24, month
        // 3, day 5, hour 14, minute 30, second 15 give 0x60000000 + 0xC00000 + 0xA0000 + 0xE000 +
        // 0x780 + 0xF = 0x60CAE78F. Category 2, command 1.
        if (gatt != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            long time = 0;
            int year = calendar.get(Calendar.YEAR) - 2000;
            byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
            byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            byte minute = (byte) calendar.get(Calendar.MINUTE);
            byte second = (byte) calendar.get(Calendar.SECOND);
            time |= year << 26;
            time |= month << 22;
            time |= day << 17;
            time |= hour << 12;
            time |= minute << 6;
            time |= second;
            byte[] head = ByteUtils.toBytes(time, 4);
            timeIndex = ObandApplication.nextId();
            AppLog.error(logTag, ">>>>>>time:" + timeIndex);
            byte[] byteRequests = ObandO2Device.buildPacket((byte) 2, (byte) 1,
                    timeIndex, head);
            CommandPacket commandPacket = new CommandPacket(timeIndex, byteRequests,
                    writeCharacteristic);
            commandPacket.setIndex(timeIndex);
            AppLog.info(logTag, "写入当前时间");
            CommandQueue.getInstance().addByteRequest(commandPacket);
        }
    }

    /**
     * 写入所有闹钟
     */
    public final void writeAlarms() {
        // Sends at most 8 alarms, 5 bytes each, in one packet (category 2, command 2). A list of
        // 12 still gives a 40-byte payload. When the list is empty or null, a single fixed 5-byte
        // entry is sent instead.
        if (gatt != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            long time = 0;
            int year = calendar.get(Calendar.YEAR) - 2000;
            byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
            byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            new DatabaseManager(ObandApplication.getInstance());
            String userId = PrefUtils.getString(deviceContext, "currentuserid");
            List<AlarmClockItem> clockList = DatabaseManager.getAlarmClocks(userId);

            // clockList comes from the current user's stored alarm clocks.
            if (clockList != null && clockList.size() > 0) {
                byte[] trialTimes = new byte[Math.min(clockList.size(), 8) * 5];
                for (int i = 0; i < clockList.size(); i++) {
                    if (i >= 8) {
                        break;
                    }
                    AlarmClockItem alarmClockItem = clockList.get(i);
                    byte hour = (byte) alarmClockItem.getHour();
                    byte min = (byte) alarmClockItem.getMin();
                    String repeatDate = alarmClockItem.getRepeat();
                    byte weekMask = 0;
                    // Repeat days 1-7 set bits 0-6 of weekMask, and other numbers are ignored. For
                    // example, "1,3,5" gives 0b0010101 = 0x15. A non-numeric entry throws
                    // NumberFormatException, which is not caught here.
                    if (!TextUtils.isEmpty(repeatDate)) {
                        String[] repeat = repeatDate.split(",");
                        for (int j = 0; repeat != null && j < repeat.length; j++) {
                            switch (Integer.parseInt(repeat[j].toString().trim())) {
                                case 1:
                                    weekMask |= 1 << 0;
                                    break;
                                case 2:
                                    weekMask |= 1 << 1;
                                    break;
                                case 3:
                                    weekMask |= 1 << 2;
                                    break;
                                case 4:
                                    weekMask |= 1 << 3;
                                    break;
                                case 5:
                                    weekMask |= 1 << 4;
                                    break;
                                case 6:
                                    weekMask |= 1 << 5;
                                    break;
                                case 7:
                                    weekMask |= 1 << 6;
                                    break;
                                default:
                                    break;
                            }
                        }

                    }

                    byte[] trailTime;
                    time = 0;
                    //时钟编号 ，年+月+日+小时+分钟+序号+星期
                    time |= ((long) year << 34);
                    time |= ((long) month << 30);
                    time |= ((long) day << 25);
                    time |= ((long) hour << 20);
                    time |= ((long) min << 14);
                    time |= ((long) i << 7);
                    time |= weekMask;

                    trailTime = ByteUtils.toBytes(time, 5);
                    // Entry i fills bytes i*5 to i*5+4 of the payload.
                    System.arraycopy(trailTime, 0, trialTimes, i * trailTime.length, trailTime
                            .length);

                }

                alarmIndex = ObandApplication.nextId();
                byte[] byteRequests;
                byteRequests = ObandO2Device.buildPacket((byte) 2, (byte) 2,
                        alarmIndex, trialTimes);
                CommandPacket commandPacket = new CommandPacket(alarmIndex, byteRequests,
                        writeCharacteristic);
                AppLog.info(logTag, "向设备写入闹钟设置");
                CommandQueue.getInstance().addByteRequest(commandPacket);
            } else {
                byte[] alarmClock = ByteUtils.toBytes(1107296256L, 5);
                alarmIndex = ObandApplication.nextId();
                byte[] byteRequests = ObandO2Device.buildPacket((byte) 2, (byte) 2,
                        alarmIndex, alarmClock);
                CommandPacket commandPacket = new CommandPacket(alarmIndex, byteRequests,
                        writeCharacteristic);
                AppLog.info(logTag, "向设备写入闹钟设置");
                CommandQueue.getInstance().addByteRequest(commandPacket);
            }
        }
    }

    /**
     * Builds an 8-byte profile: metric flag at bit 40, step length in bits 32-39, sex at bit 31,
     * age in bits 24-30, height in bits 15-23, weight in bits 5-14, with bits 0-4 left zero. For
     * example, 1, 50, 1, 30, 165 and 65 give 0x000001329E528820. It has no gatt check, and getUser
     * must return a user or the first getter fails.
     */
    public final void writeUserInfo() {
        new DatabaseManager(deviceContext);
        final String userId = PrefUtils.getString(deviceContext, "currentuserid");
        User user = DatabaseManager.getUser(userId);
        String gender = user.getSex();
        String ageRange = user.getAgeRange();
        String height = user.getHeight();
        String weight = user.getWeight();
        String length = user.getStepDistance();

        long profile = 0;
        String unit = PrefUtils.getString(deviceContext, "unit");
        // The metric flag is 1 only when the "unit" preference is empty.
        long metric = TextUtils.isEmpty(unit) ? 1 : 0;
        long sex = TextUtils.isEmpty(gender) ? 0 : Integer.parseInt(gender);
        long age = 30;

        // "100+" maps to 100 and a range "a-b" maps to its integer midpoint, so "20-29" gives 24.
        // Any other text keeps the default of 30.
        if (!TextUtils.isEmpty(ageRange)) {
            if (ageRange.equals("100+")) {
                age = 100;
            } else if (ageRange.contains("-")) {
                String[] ages = ageRange.split("-");
                age = (Integer.parseInt(ages[0]) + Integer.parseInt(ages[1])) / 2;
            }
        }
        // Empty height, weight or step length default to 165, 65 and 50. Non-empty values are
        // parsed as decimals and truncated, and bad numbers throw.
        long heightValue = TextUtils.isEmpty(height) ? 165 : (int) Double.parseDouble(height);
        long weightValue = TextUtils.isEmpty(weight) ? 65 : (int) Double.parseDouble(weight);
        long len = TextUtils.isEmpty(length) ? 50 : (int) Double.parseDouble(length);
        profile |= metric << 40;
        profile |= len << 32;
        profile |= sex << 31;
        profile |= age << 24;
        profile |= heightValue << 15;
        profile |= weightValue << 5;
        byte[] head = ByteUtils.toBytes(profile, 8);
        userInfoIndex = ObandApplication.nextId();
        byte[] byteRequests = ObandO2Device.buildPacket((byte) 2, (byte) 16,
                userInfoIndex, head);
        CommandPacket commandPacket = new CommandPacket(userInfoIndex, byteRequests,
                writeCharacteristic);
        AppLog.info(logTag, "写入个人信息");
        CommandQueue.getInstance().addByteRequest(commandPacket);
    }

    public final void readTotalSteps() {
        // Category 5, command 11, no payload. It queues without a gatt check.
        stepsIndex = ObandApplication.nextId();
        byte[] byteRequests = ObandO2Device.buildPacket((byte) 5, (byte) 11,
                stepsIndex, null);
        CommandPacket commandPacket = new CommandPacket(stepsIndex, byteRequests,
                writeCharacteristic);
        AppLog.info(logTag, "读取总的计步数");
        CommandQueue.getInstance().addByteRequest(commandPacket);
    }

    public final void writeSedentaryReminder() {
        new DatabaseManager(deviceContext);
        final String userId = PrefUtils.getString(deviceContext, "currentuserid");
        List<SportRemindItem> sportRemindItems = DatabaseManager
                .getSportRemindItems(userId);
        // Only the first stored reminder is used. The list must not be null. There is no gatt
        // check.
        if (sportRemindItems.size() > 0) {
            SportRemindItem sportItem = sportRemindItems.get(0);
            byte startHour = (byte) sportItem.getStartHour();
            byte endHour = (byte) sportItem.getEndHour();

            // A stored isOpen of 0 becomes 1 in the payload, and any other value becomes 0. Byte 0
            // of the payload stays zero.
            byte open = (byte) (sportItem.getIsOpen() == 0 ? 1 : 0);
            int duration = sportItem.getSpacing();
            byte[] trialTimes = new byte[8];
            //开关
            trialTimes[1] = open;
            // Bytes 2-3 always hold the fixed value 50 as a 2-byte number.
            byte[] maxSteps = ByteUtils.toBytes(50, 2);
            System.arraycopy(maxSteps, 0, trialTimes, 2, maxSteps.length);
            //间隔
            trialTimes[4] = (byte) duration;
            //开始时间
            trialTimes[5] = startHour;
            //结束时间
            trialTimes[6] = endHour;
            String repeatDate = sportItem.getRepeat();
            byte weekMask = 0;
            // Builds the same day-to-bit mapping as writeAlarms, with days 1-7 setting bits 0-6.
            // The mask goes into byte 7. Category 2, command 33.
            if (!TextUtils.isEmpty(repeatDate)) {
                String[] repeat = repeatDate.split(",");
                for (int j = 0; repeat != null && j < repeat.length; j++) {
                    switch (Integer.parseInt(repeat[j].toString().trim())) {
                        case 1:
                            weekMask |= 1 << 0;
                            break;
                        case 2:
                            weekMask |= 1 << 1;
                            break;
                        case 3:
                            weekMask |= 1 << 2;
                            break;
                        case 4:
                            weekMask |= 1 << 3;
                            break;
                        case 5:
                            weekMask |= 1 << 4;
                            break;
                        case 6:
                            weekMask |= 1 << 5;
                            break;
                        case 7:
                            weekMask |= 1 << 6;
                            break;
                        default:
                            break;
                    }
                }

            }
            trialTimes[7] = ByteUtils.toBytes((int) weekMask, 1)[0];

            sedentaryIndex = ObandApplication.nextId();
            byte[] byteRequests = ObandO2Device.buildPacket((byte) 2, (byte) 33,
                    sedentaryIndex, trialTimes);
            CommandPacket commandPacket = new CommandPacket(sedentaryIndex,
                    byteRequests, writeCharacteristic);
            AppLog.info(logTag, "写入久坐提醒");
            CommandQueue.getInstance().addByteRequest(commandPacket);
        } else {
            // No reminder configured: report it through an event
            T3DeviceEvent event = new T3DeviceEvent();
            event.setType(21);
            event.setSuccess(true);
            EventBus.getDefault().post(event);
        }
    }

    public final void writeSleepSetting() {
        if (gatt != null) {
            new DatabaseManager(deviceContext);
            String userId = PrefUtils.getString(deviceContext, "currentuserid");
            Date latestDate = new Date();
            SleepSetting latestSetting = DatabaseManager.getLatestSleepSetting(latestDate, userId);
            // Without a stored setting, the default is start 1320 and end 480 minutes past
            // midnight, closed, and it is not saved here.
            if (latestSetting == null) {
                latestSetting = new SleepSetting();
                latestSetting.setEndTime(480);
                latestSetting.setStartTime(1320);
                latestSetting.setIsOpen(0);
                latestSetting.setUserId(userId);
                latestSetting.setSetupTime(latestDate);
            }

            // Each time is split into hour and minute bytes, so 1320 gives [22,0] and 480 gives
            // [8,0]. The open flag is not part of the payload. Category 5, command 13.
            byte[] time = new byte[4];
            time[0] = (byte) (latestSetting.getStartTime() / 60);
            time[1] = (byte) (latestSetting.getStartTime() % 60);
            time[2] = (byte) (latestSetting.getEndTime() / 60);
            time[3] = (byte) (latestSetting.getEndTime() % 60);
            sleepIndex = ObandApplication.nextId();
            byte[] byteRequests = ObandO2Device.buildPacket((byte) 5, (byte) 13,
                    sleepIndex, time);
            CommandPacket commandPacket = new CommandPacket(sleepIndex,
                    byteRequests, writeCharacteristic);
            AppLog.info(logTag, "写入睡眠时间");
            CommandQueue.getInstance().addByteRequest(commandPacket);
        }
    }
}
