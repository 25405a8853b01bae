/*
 * Handles a tap on a device row by connecting at once or first asking the user to enable the app's
 * notification listener. Only devices named "T2", or with device id "T3", get this check. It reads
 * the system's enabled-listener setting and a saved preference flag, and shows a dialog whose
 * listeners carry the activity and the device. Every other device goes straight to
 * DeviceSyncActivity.selectDevice unless its name is "DfuTarg".
 */
package com.melvetia.fiiapp;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melvetia.device.ObandDevice;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.PrefUtils;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceSyncActivity activity;

    DeviceItemClickListener(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
        ObandDevice device = (ObandDevice) adapter.getAdapter().getItem(position);
        // An empty flag lets the dialog be shown; any stored value skips it and selects the device
        // directly.
        String settingDialogFlag = PrefUtils.getString(activity.context, "wether_show_setting_dialog");
        // This is the raw secure setting string; the app counts as enabled if its package name
        // appears anywhere in it as a substring.
        String notificationListener = Settings.Secure.getString(activity.getContentResolver(),
                "enabled_notification_listeners");
        // The literals sit on the left of each equals, so a null name or id just fails the match;
        // a device with a null name reaches the last branch and is selected.
        if ("T2".equals(device.getBluetoothDevice().getName()) || "T3".equals(device.getDeviceId())) {
            // these devices need the app's notification listener to be enabled
            if(TextUtils.isEmpty(notificationListener)|| !notificationListener.contains("com.melvetia.fiiapp")){
                if (TextUtils.isEmpty(settingDialogFlag)) {
                    activity.loadingDialog = AsyncUtils.showDialog(activity,
                            new NotificationSettingsClickListener(activity),
                            new BindDeviceClickListener(activity, device),
                            new SettingsDialogCheckListener(activity),
                            R.string.dialog_title,
                            R.string.dialog_subtitle,
                            R.string.dialog_checkbox,
                            R.string.setting_txt,
                            R.string.ok);
                }
                else {
                    DeviceSyncActivity.selectDevice(activity, device);
                }

            }else{
                DeviceSyncActivity.selectDevice(activity, device);
            }
        }
        else if ("Aurora O2".equals(device.getBluetoothDevice().getName())) {
            DeviceSyncActivity.selectDevice(activity, device);
        } else if (!"DfuTarg".equals(device.getBluetoothDevice().getName())) {
            DeviceSyncActivity.selectDevice(activity, device);
        }
    }
}
