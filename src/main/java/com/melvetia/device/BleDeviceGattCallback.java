/*
 * Receives GATT events for BleDevice's connection. On connect it waits 50 ms, starts service
 * discovery and reports onDataSynced. After discovery it either posts a type 30 event when the DFU
 * service is present, or resolves the write and notify characteristics and enables indication and
 * notification on them. The successful descriptor write on the notify characteristic triggers
 * BleDevice.sendPacket. Every changed value is handed as raw bytes to the device's
 * activityHandler, and a failed discovery resets the device and posts a type 2 event.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Message;

import com.melvetia.context.AppLog;
import com.melvetia.event.T3DeviceEvent;
import com.melvetia.utils.HexUtils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

final class BleDeviceGattCallback extends BluetoothGattCallback {
    final BleDevice device;

    BleDeviceGattCallback(BleDevice device) {
        this.device = device;
    }

    /**
     * Forwards every changed value whatever its UUID. The obtained message keeps what 0, so the
     * receiver must read the bytes from msg.obj.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        byte[] bytes = characteristic.getValue();
        String hex = HexUtils.toHexString(bytes);
        AppLog.info(BleDevice.logTag,
                "onCharacteristicChanged : " + hex);
        if (device.activityHandler != null) {
            Message msg = device.activityHandler.obtainMessage();
            msg.obj = bytes;
            device.activityHandler.sendMessage(msg);
        }
    }

    /**
     * Characteristic reads are ignored on this connection.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status,
                                              int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // The gatt passed in replaces device.gatt on every state change, disconnects included.
        device.gatt = gatt;
        // Only STATE_CONNECTED leads to discovery. Every other state does nothing beyond storing
        // the gatt.
        if (device.gatt != null && newState == BluetoothProfile.STATE_CONNECTED) {
            try {
                // A 50 ms pause precedes discoverServices. An interrupt is only logged, and
                // discovery still starts.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            device.gatt.discoverServices();
            // onDataSynced is reported as soon as discovery is requested, before any service or
            // characteristic is known.
            if (device.getCallback() != null) {
                device.getCallback().onDataSynced();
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
        AppLog.info(BleDevice.logTag,
                "onDescriptorWrite : " + status);
        // The reply characteristic's successful descriptor write in InstructionIndicateOn mode
        // sends the one sync packet.
        if (status == BluetoothGatt.GATT_SUCCESS
                && device.startType == ObandDevice.StartType.InstructionIndicateOn
                && descriptor.getCharacteristic() == device.notifyCharacteristic) device.sendPacket();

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
        AppLog.debug(BleDevice.logTag,
                "onServicesDiscovered :  status=" + status);

        // On failure, reset closes the gatt and clears the queues before listeners receive the
        // type 2 event.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            device.reset();
            T3DeviceEvent event = new T3DeviceEvent();
            event.setType(2);//服务查找失败
            EventBus.getDefault().post(event);
        } else {
            boolean dfuFound = false;
            // Every service is logged, and the loop does not stop at the DFU match, so dfuFound
            // only records whether the service is present.
            for (BluetoothGattService service : gatt.getServices()) {
            	AppLog.info(BleDevice.logTag, "Found Service: " + service.getUuid());
            	if (service.getUuid().equals(BleDevice.dfuServiceUuid)) {
            		AppLog.debug(BleDevice.logTag, "DFU Service found!");
            		dfuFound = true;
            	}
            }
            
            if (!dfuFound) {
                // The characteristic UUID strings used here are the same as BleDevice's
                // writeUuidString and notifyUuidString.
                BluetoothGattService uartService = device.gatt
                        .getService(UUID.fromString(BleDevice.serviceUuid));
                device.writeCharacteristic = uartService
                        .getCharacteristic(UUID
                                .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
                device.notifyCharacteristic = uartService
                        .getCharacteristic(UUID
                                .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
                // The notify characteristic's descriptor write reaches onDescriptorWrite, which
                // sends the packet.
                DescriptorWriter.enableIndication(gatt, device.writeCharacteristic);
                DescriptorWriter.enableNotification(gatt, device.notifyCharacteristic);
            } else {
            	T3DeviceEvent event = new T3DeviceEvent();
            	event.setType(30); // 固件升级
            	EventBus.getDefault().post(event);
            }
        }

        // Logged on both the success and the failure path.
        AppLog.info(BleDevice.logTag,
                "on servicefound >>>>>>>>>>>>>");
    }
}
