package com.melvetia.fiiapp;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvetia.bean.ResultEntity;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

/**
 * Runs the upload chain on the UI thread. Codes 0, 2 and 4 come from the upload threads on success
 * or an empty list. Each marks items uploaded only on an "ok" reply, then starts the next upload.
 * Codes 1, 3 and 5 are failures: hide loading, show a toast, finish.
 */
final class DeviceSyncHandler extends Handler {

  DeviceSyncHandler(DeviceSyncActivity activity) {
    this.activity = activity;
  }

  final DeviceSyncActivity activity;

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        // A missing or non-ok reply still continues the chain. The items simply stay unmarked.
        if (activity.sportUploadReply != null
            && "ok".equals(JsonUtils.fromJson(activity.sportUploadReply, ResultEntity.class).getCode())) {
          if (activity.sportItems != null && activity.sportItems.size() > 0) {
            activity.databaseManager.markSportItemsUploaded(activity.sportItems);
          }
        }
        activity.uploadSleepItems();
        break;
      case 1:
        activity.dismissProgressDialog();
        ToastUtils.show(R.string.sydatatoserverfailtxt);
        activity.finish();
        break;
      case 2:
        if (activity.sleepUploadReply != null
            && "ok".equals(JsonUtils.fromJson(activity.sleepUploadReply, ResultEntity.class).getCode())) {
          if (activity.sleepItems != null && activity.sleepItems.size() > 0) {
            activity.databaseManager.markSleepItemsUploaded(activity.sleepItems);
          }
        }
        activity.uploadDietItems();
        break;
      case 3:
        activity.dismissProgressDialog();
        ToastUtils.show(R.string.sydatatoserverfailtxt);
        activity.finish();
        break;
      case 4:
        if (activity.dietUploadReply != null
            && "ok".equals(JsonUtils.fromJson(activity.dietUploadReply, ResultEntity.class).getCode())) {
          if (activity.dietItems != null && activity.dietItems.size() > 0) {
            activity.databaseManager.markDietItemsUploaded(activity.dietItems);
          }
        }
        activity.uploadSportTotal();
        // Code 4 is the last upload step, so success is reported here.
        ToastUtils.show(R.string.sydatatoserverfinishtxt);
        break;
      case 5:
        activity.dismissProgressDialog();
        ToastUtils.show(R.string.sydatatoserverfailtxt);
        activity.finish();
        break;
      case 6:
        // Code 6 clears the alarm-clock flag. It then either prepares the already connected device
        // or rescans when there is no connected device, no saved id, or a reconnect is
        // in progress.
        PrefUtils.put(activity, false, "isSettingAlarmClock");
        String id = PrefUtils.getString(activity, "current_device_ID");
        if (ObandApplication.connectedDevice != null
            && !TextUtils.isEmpty(id)
            && !activity.isReconnect) {
          activity.runOnUiThread(new DeviceSyncConnectRunnable(DeviceSyncHandler.this));
        } else {
          DeviceSyncActivity.rescanDevices(activity);
        }
        break;
      case 7:
        // Codes 7 to 9 cycle the Bluetooth adapter: disable it, enable it 2500 ms later, then
        // reconnect selectedDevice through startSync after another 3500 ms.
        Toast.makeText(activity.context, "need reconnect,closing bluethooth", 3)
            .show();
        ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE))
            .getAdapter().disable();
        // Without uiHandler, the cycle stops after disabling the adapter.
        if (activity.uiHandler != null) {
          activity.uiHandler.sendEmptyMessageDelayed(8, 2500);
        }
        break;
      case 8:
        ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE))
            .getAdapter().enable();
        if (activity.uiHandler != null) {
          activity.uiHandler.sendEmptyMessageDelayed(9, 3500);
        }
        break;
      case 9:
        activity.startSync(activity.selectedDevice);
        break;
      case 12:// no device found within the scan timeout: stop scanning and leave
        // Acts only when no sync is running and the screen is in reconnect mode. Otherwise this
        // message is ignored.
        if(!activity.isSyncing && activity.isReconnect){
        	activity.deviceManager.stopScan();
        	DeviceSyncActivity.bluetoothAdapter.cancelDiscovery();
        	ToastUtils.showLong(R.string.is_not_find_device);
        	activity.finish();
        }
      	break;
      default:
        break;
    }
  }
}
