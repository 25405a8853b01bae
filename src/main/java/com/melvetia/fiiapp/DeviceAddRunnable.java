/*
 * Runs on the UI thread for each device the scan reports. It adds the device to the list if it is
 * new and, if it is the saved device, starts its connection. For a match it sets isSyncing and
 * picks a path by model. T2 (by type) and T3 (by id) need the app listed as a notification
 * listener, or the guide dialog seen before. Aurora O2 connects at once, and DfuTarg shows an
 * error and leaves. isReconnect picks reconnectDevice over selectDevice.
 */
package com.melvetia.fiiapp;

import android.provider.Settings;
import android.text.TextUtils;

import com.melvetia.device.ObandDevice;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

final class DeviceAddRunnable implements Runnable {

  DeviceAddRunnable(DeviceScanCallback refer, ObandDevice device) {
    this.refer = refer;
    this.device = device;
  }

  final DeviceScanCallback refer;
  private final ObandDevice device;

  @Override
  public void run() {
      // The adapter may be null here. containsDevice stops a repeated report from adding a second
      // row.
      if (refer.activity.deviceAdapter != null && !refer.activity.deviceAdapter.containsDevice(device)) {
        refer.activity.deviceAdapter.addDevice(device);
      }

    String savedDeviceId = PrefUtils.getString(refer.activity, "current_device_ID");
      String wetherShowSettingDialog =
          PrefUtils.getString(refer.activity.context, "wether_show_setting_dialog");
      
      String enabledListeners = Settings.Secure.getString(refer.activity.getContentResolver(), "enabled_notification_listeners");
      // isSyncing is set for any saved-device match, whatever the model. Scan-timeout message 12
      // closes the activity only while this flag is false.
      if (!TextUtils.isEmpty(savedDeviceId) && savedDeviceId.equals(device.getDeviceVersion())) {
    	  refer.activity.isSyncing = true;
        if ("T2".equals(device.getDeviceType()) || "T3".equals(device.getDeviceId())) {
			// Binding goes ahead directly only if the notification-listener setting mentions
			// com.melvetia.fiiapp. The setting is searched as plain text.
			if(!TextUtils.isEmpty(enabledListeners)&&enabledListeners.contains("com.melvetia.fiiapp")){
				// Reconnect mode uses reconnectDevice, and a first connection uses selectDevice.
				if(refer.activity.isReconnect){
					DeviceSyncActivity.reconnectDevice(refer.activity, device, 11);
				}else{
					DeviceSyncActivity.selectDevice(refer.activity, device);
				}
			}else{
				if (TextUtils.isEmpty(wetherShowSettingDialog)) {// 没配置过通知栏权限，弹出设置引导对话框
					// The guide dialog is kept in loadingDialog. All three listeners get the
					// activity, and the bind listener also gets this device.
					refer.activity.loadingDialog = AsyncUtils.showDialog(refer.activity.context,
							new NotificationSettingsClickListener(refer.activity),
							new BindDeviceClickListener(refer.activity, device),
							new SettingsDialogCheckListener(refer.activity),
							R.string.dialog_title, R.string.dialog_subtitle,
							R.string.dialog_checkbox, R.string.setting_txt,
							R.string.ok);
				} else {//已经引导过重新连接设备	
				    if(refer.activity.isReconnect){
				    	DeviceSyncActivity.reconnectDevice(refer.activity, device, 11);
				    }else{
						DeviceSyncActivity.selectDevice(refer.activity, device);
				    }
				}
			}
        } else if ("Aurora O2".equals(device.getDeviceType())) {
          if(refer.activity.isReconnect){
        	  DeviceSyncActivity.reconnectDevice(refer.activity, device, 11);
          }else{
        	  DeviceSyncActivity.selectDevice(refer.activity, device);
          }
        }else if("DfuTarg".equals(device.getDeviceType())){
        	// A device reporting DfuTarg is not connected. Scanning stops and the activity closes
        	// after the toast.
        	ToastUtils.show(R.string.o2_ota_error);
        	refer.activity.deviceManager.stopScan();
        	refer.activity.finish();
        }
      }
  }
}
