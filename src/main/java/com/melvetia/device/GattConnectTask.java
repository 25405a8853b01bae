/*
 * Runnable that opens a GATT connection to the given device with auto-connect off, routes its
 * events to the manager's gattCallback, and stores the returned handle on the manager.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class GattConnectTask implements Runnable {
  private final BluetoothDevice device;
  private final Context         context;
  final         BleBandDevice   manager;

  GattConnectTask(BleBandDevice manager, BluetoothDevice device, Context context) {
    this.manager = manager;
    this.device = device;
    this.context = context;
  }

  @Override public final void run() {
    manager.bluetoothGatt = device.connectGatt(context, false, manager.gattCallback);
  }
}
