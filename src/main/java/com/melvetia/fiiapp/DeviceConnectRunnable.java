/*
 * Builds an ObandDevice from the Bluetooth device and signal strength through the activity's
 * createDevice, then hands it to the device adapter to connect. DeviceScanCallback posts it with
 * runOnUiThread, passing false for isNewDevice.
 */
package com.melvetia.fiiapp;

import android.bluetooth.BluetoothDevice;

import com.melvetia.device.ObandDevice;

final class DeviceConnectRunnable implements Runnable {

  DeviceConnectRunnable(DeviceScanCallback refer, BluetoothDevice bluetoothDevice, int rssi, boolean isNewDevice) {
    this.refer = refer;
    this.bluetoothDevice = bluetoothDevice;
    this.rssi = rssi;
    this.isNewDevice = isNewDevice;
  }

  final DeviceScanCallback refer;
  private final BluetoothDevice bluetoothDevice;
  private final int rssi;
  private final boolean isNewDevice;

  @Override
  public void run() {
      ObandDevice device = refer.activity.createDevice(bluetoothDevice, rssi, isNewDevice);
      refer.activity.deviceAdapter.connectDevice(device);
  }
}
