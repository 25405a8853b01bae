/*
 * Updates the list row for the given Bluetooth address with a new signal strength.
 * DeviceScanCallback posts it through runOnUiThread, so the adapter changes on the UI thread.
 */
package com.melvetia.fiiapp;

import android.bluetooth.BluetoothDevice;

final class DeviceStateRunnable implements Runnable {

  DeviceStateRunnable(DeviceScanCallback refer, BluetoothDevice bluetoothDevice, int rssi) {
    this.refer = refer;
    this.bluetoothDevice = bluetoothDevice;
    this.rssi = rssi;
  }

  final DeviceScanCallback refer;
  private final BluetoothDevice bluetoothDevice;
  private final int rssi;

  @Override
  public void run() {
    refer.activity.deviceAdapter.updateDeviceState(bluetoothDevice.getAddress(), rssi);
  }
}
