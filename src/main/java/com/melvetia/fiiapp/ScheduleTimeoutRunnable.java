/*
 * If a device is set but not yet connected, turns on autoConnect and queues handler message 0 for
 * 4000 ms later. Otherwise it does nothing.
 */
package com.melvetia.fiiapp;

final class ScheduleTimeoutRunnable implements Runnable {

  ScheduleTimeoutRunnable(UpgradeFirmwareActivity activity) {
    this.activity = activity;
  }

  final UpgradeFirmwareActivity activity;

  @Override
  public void run() {
    if (activity.device != null && activity.deviceConnected == false) {
      activity.autoConnect = true;
      activity.handler.sendEmptyMessageDelayed(0, 4000);
    }
  }
}
