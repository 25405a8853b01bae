/*
 * Counts down 2000 ms in 50 ms ticks and does nothing per tick. The super call uses these fixed
 * values, not totalTime and timeSpan. When finished it posts a DeviceEvent of type 17 on the
 * default EventBus.
 */
package com.melvetia.fiiapp;

import android.os.CountDownTimer;

import com.melvetia.event.DeviceEvent;

import de.greenrobot.event.EventBus;

final class O2SyncTimer extends CountDownTimer {

  O2SyncTimer(DeviceSyncActivity activity, long totalTime, long timeSpan) {
    super(2000, 50);
    this.activity = activity;
  }

  final DeviceSyncActivity activity;

  @Override
  public void onTick(long millisUntilFinished) {
  }

  @Override
  public void onFinish() {
    DeviceEvent event = new DeviceEvent();
    event.setType(17);
    EventBus.getDefault().post(event);
  }
}
