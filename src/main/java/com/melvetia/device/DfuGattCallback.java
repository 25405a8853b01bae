/*
 * Handles GATT events for DfuBleDevice. A connect starts service discovery; discovery either
 * reports a DFU-mode device through a type 30 event or subscribes to the two main-service
 * characteristics. A successful descriptor write then sends the init packet, and notified values
 * go raw to the device's callbackHandler.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Message;

import com.melvetia.context.AppLog;
import com.melvetia.event.DeviceEvent;
import com.melvetia.utils.HexUtils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

final class DfuGattCallback extends BluetoothGattCallback {

	final DfuBleDevice device;

	DfuGattCallback(DfuBleDevice device) {
		this.device = device;
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();

		String dataHex = HexUtils.toHexString(data);
		AppLog.info(DfuBleDevice.context, "onCharacteristicChanged : " + dataHex);
		if (device.callbackHandler != null) {
			Message msg = device.callbackHandler.obtainMessage();
			msg.obj = data;
			device.callbackHandler.sendMessage(msg);
		}
	}

	@Override
	public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		device.gatt = gatt;
		
		if (device.gatt != null) {
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				device.gatt.discoverServices();
				if(device.getCallback() != null){
					device.getCallback().onDataSynced();
				}
			}
		}
	}

	@Override
	public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		AppLog.info(DfuBleDevice.context, "onDescriptorWrite : " + status);
		if (status == BluetoothGatt.GATT_SUCCESS && device.startType == ObandDevice.StartType.InstructionIndicateOn) {
			device.sendInitPacket();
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
		AppLog.debug(DfuBleDevice.context, "onServicesDiscovered :  status=" + status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			boolean isDfuDevice = false;
			for (BluetoothGattService gattService : gatt.getServices()) {
				AppLog.info(DfuBleDevice.context, "Found Service: " + gattService.getUuid());
				
				//为dfu专属服务
				if(gattService.getUuid().equals(DfuBleDevice.dfuServiceUuid)) {
					AppLog.debug(DfuBleDevice.context, "DFU Service found!");
					isDfuDevice = true;
				} 
			}
			if(!isDfuDevice) {
				//主协议
				BluetoothGattService service = device.gatt.getService(UUID.fromString(DfuBleDevice.serviceUuid));
				device.writeCharacteristic = service.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
				device.notifyCharacteristic = service.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));

				// Indication goes on the write characteristic and notification on the notify
				// characteristic; completed descriptor writes come back through onDescriptorWrite.
				DescriptorWriter.enableIndication(gatt, device.writeCharacteristic);
				DescriptorWriter.enableNotification(gatt, device.notifyCharacteristic);
			}else{
				DeviceEvent event = new DeviceEvent();
				event.setType(30);
				EventBus.getDefault().post(event);
			}
		} else {
			// 发现服务失败，断连
			device.reset();
			
			DeviceEvent event = new DeviceEvent();
			event.setType(2);
			EventBus.getDefault().post(event);			
		}
		AppLog.info(DfuBleDevice.context, "on servicefound >>>>>>>>>>>>>");
	}
}
