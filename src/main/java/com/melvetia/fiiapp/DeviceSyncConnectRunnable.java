/*
 * Prepares the connected device for data sync once DeviceSyncHandler code 6 finds a connected
 * device, a saved id and no reconnect in progress. It clears dialogs, shows the progress dialog,
 * then picks one of five device singletons by connectedDevice's type or id. Each branch registers
 * the activity for callbacks and starts that driver's own connect, sync or login step. If nothing
 * matches, only the dialogs change.
 */
package com.melvetia.fiiapp;

import com.melvetia.device.BleObandDevice;
import com.melvetia.device.ConnectCallback;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandBleDevice2;
import com.melvetia.device.ObandDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.device.FiibandGattDevice;
import com.melvetia.device.SyncCallback;

final class DeviceSyncConnectRunnable implements Runnable {

  DeviceSyncConnectRunnable(DeviceSyncHandler handler) {
    this.handler = handler;
  }

  final DeviceSyncHandler handler;

  @Override
  public void run() {
    handler.activity.dismissDialogs();
    handler.activity.dismissProgressDialog();
    // The dialog is shown only if it exists and is not already showing, so running this again does
    // not show it twice.
    if (handler.activity.progressDialog != null
        && !handler.activity.progressDialog.isShowing()) {
      handler.activity.progressDialog.show();
    }
    // getDeviceType() must not be null here, because the first test calls equals on it directly.
    // T2 matches by type or id, while M2 matches only by id.
    if (ObandApplication.connectedDevice.getDeviceType().equals("T2")
        || "T2".equals(ObandApplication.connectedDevice
            .getDeviceId())
        || "M2".equals(ObandApplication.connectedDevice
            .getDeviceId())) {
      // Listeners and every setting are set on the active device before handleConnected. This puts
      // them in place before the connected handling starts.
      BleObandDevice.getInstance(handler.activity.context).setDataListener(handler.activity);
      BleObandDevice.getInstance(handler.activity.context).setConnectListener(handler.activity);
      ObandApplication.connectedDevice.setCallback(handler.activity);
      BleObandDevice.getInstance(handler.activity.context)
          .getActiveDevice()
          .setSleepSetting(handler.activity.sleepSetting);
      BleObandDevice.getInstance(handler.activity.context)
          .getActiveDevice()
          .setSportSetting(handler.activity.sportSetting);
      BleObandDevice.getInstance(handler.activity.context)
          .getActiveDevice()
          .setAlarmClocks(handler.activity.alarmClockItems);
      BleObandDevice.getInstance(handler.activity.context)
          .getActiveDevice()
          .setSportRemindItems(handler.activity.sportRemindItems);
      BleObandDevice.getInstance(handler.activity.context)
          .getActiveDevice()
          .setUser(handler.activity.user);
      // isFirstSync decides whether full sync is requested.
      BleObandDevice.getInstance(handler.activity.context)
          .setFullSync(handler.activity.isFirstSync);
      BleObandDevice.getInstance(handler.activity.context).handleConnected();
    } else if (ObandApplication.connectedDevice.getDeviceType()
        .equals("Oband")
        || "Oband".equals(ObandApplication.connectedDevice
        .getDeviceId())) {
      // The SyncData action is set first. The two casts pick the SyncCallback and ConnectCallback
      // overloads of setCallback, so the activity is registered under both.
      ObandBleDevice2.getInstance(handler.activity.context).getDevice()
          .setAction(ObandDevice.Action.SyncData);
      ObandBleDevice2.getInstance(handler.activity.context).setCallback((SyncCallback) handler.activity);
      ObandBleDevice2.getInstance(handler.activity.context).setCallback((ConnectCallback) handler.activity);
      ObandBleDevice2.getInstance(handler.activity.context).getDevice()
          .setSleepSetting(handler.activity.sleepSetting);
      ObandBleDevice2.getInstance(handler.activity.context).getDevice()
          .setSportSetting(handler.activity.sportSetting);
      ObandBleDevice2.getInstance(handler.activity.context).getDevice()
          .setAlarmClocks(handler.activity.alarmClockItems);
      ObandBleDevice2.getInstance(handler.activity.context).getDevice()
          .setSportRemindItems(handler.activity.sportRemindItems);
      ObandBleDevice2.getInstance(handler.activity.context).getDevice()
          .setUser(handler.activity.user);
      // refreshBroadcastMode runs only after all settings are copied to the device.
      ObandBleDevice2.getInstance(handler.activity.context).refreshBroadcastMode();
    } else if (ObandApplication.connectedDevice.getDeviceType()
        .equals("Fiiband")
        || "Fiiband".equals(ObandApplication.connectedDevice
        .getDeviceId())) {
      // The activity fills all three parameters of initialize. No settings are copied in this
      // branch.
      FiibandGattDevice.getInstance(handler.activity.context).initialize(handler.activity,
          handler.activity, handler.activity);
    } else if (ObandApplication.connectedDevice.getDeviceType()
        .equals("Aurora O2")
        || "Aurora O2".equals(ObandApplication.connectedDevice
        .getDeviceId())) {
      // Aurora O2 only gets onConnected here. Its settings were given to the device when the scan
      // found it.
      GattDevice.getInstance(handler.activity.context).onConnected();
    }else if(ObandApplication.connectedDevice.getDeviceType()
            .equals("T3")
            || "T3".equals(ObandApplication.connectedDevice
            .getDeviceId())){
    	// T3 goes straight to login on the ObandGattDevice singleton.
    	ObandGattDevice obandGattDevice = ObandGattDevice.getInstance(handler.activity.context);
    	obandGattDevice.login();
    }
  }
}
