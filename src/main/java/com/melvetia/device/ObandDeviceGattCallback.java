/*
 * Handles GATT events for ObandGattDevice's T3 connection and turns them into T3DeviceEvent and
 * SyncEvent posts on the EventBus. On connect it marks the device connected, posts type 27 and
 * starts discovery. Discovery records the firmware-version and battery characteristic UUIDs,
 * resolves the write, notify, version and battery characteristics, and enables indication and
 * notification. A successful descriptor write in InstructionIndicateOn mode then makes the device
 * log in. Values from the notify characteristic go to callbackHandler tagged with bleState, and
 * each successful write pops the head of CommandQueue's byteRequestQueue and wakes a waiter.
 * Disconnects and failures post type 26 (or type 3) and call handleDisconnect.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvetia.context.AppLog;
import com.melvetia.event.T3DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;

final class ObandDeviceGattCallback extends BluetoothGattCallback {
    /**
     * Also read by T3ConnectTimeoutTask, which uses it to drop the connection after the 5 s delay.
     */
    final ObandGattDevice device;

    ObandDeviceGattCallback(ObandGattDevice device) {
        this.device = device;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        // Only the notify characteristic's values are forwarded. Changes on any other
        // characteristic are ignored.
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(UUID
                .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"))) {
            byte[] bytes = characteristic.getValue();
            if (device.callbackHandler != null) {
                Message message = device.callbackHandler
                        .obtainMessage();
                // what carries device.bleState as it is when the value arrives, and obj carries
                // the raw bytes. Nothing is sent and nothing is logged when callbackHandler is
                // null.
                message.what = device.bleState;
                message.obj = bytes;
                device.callbackHandler.sendMessage(message);
                DebugLog.log("data:" + HexUtils.toHexString(bytes));
            }
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic, int status) {
        // Battery branch. The first byte becomes the level and is posted twice: as SyncEvent type
        // 13 and as T3DeviceEvent type 29. A null or empty value posts nothing.
        if (device.batteryCharacteristic.getUuid() == characteristic.getUuid()) {
            byte[] arrayOfByte = characteristic.getValue();
            int batteryPower;
            if (arrayOfByte != null && arrayOfByte.length > 0) {
                // Parsing the decimal text of the byte gives its signed value. A first byte of
                // 0x64 gives 100, while a byte above 0x7F comes out negative, e.g. 0xC8 gives -56.
                batteryPower = Integer.parseInt(arrayOfByte[0] + "");
                SyncEvent syncEvent = new SyncEvent();
                syncEvent.setType(13);
                syncEvent.setValue(batteryPower);
                EventBus.getDefault().post(syncEvent);

                T3DeviceEvent deviceEvent = new T3DeviceEvent();
                deviceEvent.setType(29);
                deviceEvent.setValue(batteryPower);
                EventBus.getDefault().post(deviceEvent);
            }
        } else if (device.versionCharacteristic.getUuid() == characteristic.getUuid()) {
            // The value is decoded with the platform default charset. It is stored as
            // hardware_t3_version (a failed read with no value stores nothing), then a type 28
            // event is posted.
            byte[] versionBytes = characteristic.getValue();
            if (versionBytes != null) {
                String version = new String(versionBytes);
                PrefUtils.putString(ObandDevice.context, "hardware_t3_version", version + "");
            }

            // The type 28 event goes out whether or not a version was stored.
            T3DeviceEvent event = new T3DeviceEvent();
            event.setType(28);
            EventBus.getDefault().post(event);

        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        AppLog.warn(ObandGattDevice.logTag, "向设备发送数据：" + (status == BluetoothGatt.GATT_SUCCESS));
        // On success the head of byteRequestQueue is removed and one waiting thread is woken to
        // send the next packet. On failure that thread is only woken, so the same head packet
        // stays first in line.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            synchronized (CommandQueue.getInstance().byteRequestQueue) {
                CommandQueue.getInstance().byteRequestQueue.poll();
                // poll and notify run while holding the queue's lock, which notify requires and
                // which keeps the removal and the wake-up together.
                CommandQueue.getInstance().byteRequestQueue.notify();
            }
        } else {
            synchronized (CommandQueue.getInstance().byteRequestQueue) {
                CommandQueue.getInstance().byteRequestQueue.notify();
            }
        }

    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status,
                                              int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // device.gatt is replaced by the callback's gatt on every state change.
        device.gatt = gatt;
        AppLog.debug(ObandGattDevice.logTag, "onConnectionStateChange :  status="
                + status + " newState=" + newState);
        // A null gatt is treated as a lost connection: type 26, connected false, then
        // handleDisconnect.
        if (device.gatt == null) {
            T3DeviceEvent event = new T3DeviceEvent();
            event.setType(26);
            EventBus.getDefault().post(event);
            device.connected = false;
            device.handleDisconnect();
        } else {

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // connected is set before the pause, so T3ReconnectThread stops calling initialize
                // from this point on.
                device.connected = true;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Listeners get type 27 before discovery is requested, so they learn of the link
                // before any characteristic exists.
                T3DeviceEvent event = new T3DeviceEvent();
                event.setType(27);
                EventBus.getDefault().post(event);

                device.gatt.discoverServices();
                if (device.getCallback() != null) {
                    device.getCallback();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // For status 0x101 the device stays marked connected and a type 3 event is posted.
                // The disconnect is only handled 5 s later, by T3ConnectTimeoutTask.
                if (status == BluetoothGatt.GATT_FAILURE) {
                    device.connected = true;
                    T3DeviceEvent event = new T3DeviceEvent();
                    event.setType(3);
                    EventBus.getDefault().post(event);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new T3ConnectTimeoutTask(this, handler), 5000);
                } else {
                    device.connected = false;
                    T3DeviceEvent event = new T3DeviceEvent();
                    event.setType(26);
                    EventBus.getDefault().post(event);
                    device.handleDisconnect();
                }
            } else {
                // Intermediate states, such as connecting or disconnecting, only matter when
                // status reports an error. They are then handled like a failed connection.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    device.connected = false;
                    T3DeviceEvent event = new T3DeviceEvent();
                    event.setType(26);// 连接失败  26
                    EventBus.getDefault().post(event);
                    device.handleDisconnect();
                }
            }
        }

    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt,
                                       BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);

    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt,
                                        BluetoothGattDescriptor descriptor, int status) {
        AppLog.info(ObandGattDevice.logTag, "onDescriptorWrite : " + status);
        // Every successful descriptor write in this mode calls login. Nothing here limits it to a
        // single call per connection.
        if (status == BluetoothGatt.GATT_SUCCESS
                && device.startType == ObandDevice.StartType.InstructionIndicateOn) {
            int tag = device.bleState;
            device.login();
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        AppLog.debug(ObandGattDevice.logTag, "onServicesDiscovered :  status=" + status);
        // On success the services are scanned first, and then the characteristics are resolved in
        // the try block below.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            // The scan records the full UUID strings of the matching device-info and battery
            // characteristics in versionCharUuid and batteryCharUuid. The setup below resolves them
            // from those strings.
            for (BluetoothGattService service : gatt.getServices()) {// 遍历服务
                String uuid = service.getUuid().toString();

                if (!TextUtils.isEmpty(uuid)) {
                    // Services are matched by comparing their UUID strings.
                    if (ObandGattDevice.deviceInfoServiceUuid.toString().equals(service.getUuid().toString())) {
                        //UUID_DEVICE_INFORMATION

                        if (service.getCharacteristics() != null && service.getCharacteristics().size() > 0) {

                            List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
                            for (BluetoothGattCharacteristic genericCharacteristic : gattCharacteristics) {
                                String charUuid = genericCharacteristic.getUuid().toString();
                                if (!TextUtils.isEmpty(charUuid)) {
                                    byte[] data = genericCharacteristic.getValue();

                                    if (data != null) {
                                        if (data != null && data.length > 0) {
                                            String text = new String(data);
                                            float number = Float.parseFloat(text);
                                        }
                                    }


                                    // Only the first dash group is tested, e.g.
                                    // 00002a26-0000-1000-8000-00805f9b34fb gives 00002a26, which
                                    // contains 2a26. If several match, the last one in the loop
                                    // wins.
                                    if (charUuid.split("-")[0].contains("2a26")) {//UUID_FIRMWARE_VERSION_STRING_GATT_CAHR
                                        ObandGattDevice.versionCharUuid = charUuid;
                                        AppLog.warn("jason_log", "UUID_FIRMWARE_VERSION:" + genericCharacteristic.getValue());
                                    }
                                }

                            }
                        }
                    } else if (ObandGattDevice.batteryServiceUuid.toString().equals(service.getUuid().toString())) {
                        if (service.getCharacteristics() != null && service.getCharacteristics().size() > 0) {

                            List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
                            for (BluetoothGattCharacteristic genericCharacteristic : gattCharacteristics) {
                                String charUuid = genericCharacteristic.getUuid().toString();

                                if (!TextUtils.isEmpty(charUuid)) {

                                    // The same first-group test, with 2a19, is applied to the
                                    // battery service's characteristics.
                                    if (charUuid.split("-")[0].contains("2a19")) {//UUID_BATTERY_POWER_GATT_CAHR
                                        ObandGattDevice.batteryCharUuid = charUuid;
                                        AppLog.warn("jason_log", "UUID_FIRMWARE_VERSION:" + genericCharacteristic.getValue());
                                    }
                                }

                            }
                        }
                    }
                } else {
                    // Reached only when a service UUID string is empty. The return skips all
                    // characteristic setup, so no write or notify characteristic is assigned on
                    // this connection.
                    AppLog.debug(ObandGattDevice.logTag, "on servicefound connect error 111111111111111111");
                    if (device.getCallback() != null) {

                        device.getCallback().onError("SERVICE_NOT_FOUND",
                                ObandGattDevice.uartServiceUuid + " service not found.");
                    }
                    return;
                }
            }
            // Any failure here drops the connection through handleDisconnect. That includes a
            // missing service (getService returns null) and a versionCharUuid or batteryCharUuid
            // that was never set (UUID.fromString throws).
            try {
                BluetoothGattService uartService = device.gatt.getService(UUID.fromString(ObandGattDevice.uartServiceUuid));
                device.writeCharacteristic = uartService
                        .getCharacteristic(UUID
                                .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
                device.notifyCharacteristic = uartService
                        .getCharacteristic(UUID
                                .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));

                BluetoothGattService gattService = device.gatt
                        .getService(UUID.fromString(ObandGattDevice.deviceInfoServiceUuid));
                // versionCharUuid and batteryCharUuid are static. A value found on an earlier
                // connection is still used here if this discovery did not find a match.
                device.versionCharacteristic = gattService
                        .getCharacteristic(UUID
                                .fromString(ObandGattDevice.versionCharUuid));

                BluetoothGattService batService = device.gatt
                        .getService(UUID.fromString(ObandGattDevice.batteryServiceUuid));
                device.batteryCharacteristic = batService
                        .getCharacteristic(UUID
                                .fromString(ObandGattDevice.batteryCharUuid));


                // These run only after all four characteristics resolve. Their descriptor writes
                // lead to onDescriptorWrite and then to login.
                DescriptorWriter.enableIndication(gatt, device.writeCharacteristic);
                DescriptorWriter.enableNotification(gatt, device.notifyCharacteristic);

            } catch (Exception e) {
                device.handleDisconnect();
            }
        } else {
            // A failed discovery posts type 2 and then type 26, marks the device disconnected and
            // drops the connection.
            T3DeviceEvent event = new T3DeviceEvent();
            event.setType(2);// 服务查找失败
            EventBus.getDefault().post(event);
            device.connected = false;

            T3DeviceEvent disconnectEvent = new T3DeviceEvent();
            disconnectEvent.setType(26);// 连接失败
            EventBus.getDefault().post(disconnectEvent);
            device.handleDisconnect();
        }
        // Logged on every path except the early return for an empty UUID.
        AppLog.info(ObandGattDevice.logTag, "on servicefound >>>>>>>>>>>>>");
    }
}
