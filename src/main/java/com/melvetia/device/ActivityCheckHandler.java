/*
 * Checks, on message 1, which activity is in front. Unless it is the sync screen or one of the
 * three firmware-upgrade screens, it asks the connected device for its battery level through the
 * driver that the device's type selects. In every case it then reposts message 1 to the handler
 * that RequestQueueThread creates as its activityHandler, which is an instance of this class. So
 * once RequestQueueThread sends the first message, the check repeats every 30 minutes.
 */
package com.melvetia.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melvetia.context.AppLog;
import com.melvetia.fiiapp.ObandApplication;

import java.util.List;

final class ActivityCheckHandler extends Handler {
    /**
     * Gives the Context used for the system service and the device singletons, and the handler
     * that carries the repeat message.
     */
    final RequestQueueThread requestThread;

    ActivityCheckHandler(RequestQueueThread requestThread) {
        this.requestThread = requestThread;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only what == 1 is handled. Any other message is ignored and does not reschedule the
        // check.
        switch (message.what) {
            case 1:
                ActivityManager am = (ActivityManager) requestThread.context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                // No task is listed while the app is in the background.
                String activityName = list.isEmpty() ? ""
                        : list.get(0).topActivity.getClassName();// 获取正在运行的Activity
                AppLog.debug("jason_log", "当前Activity:" + activityName);
                // While one of these four activities is in front, no battery request is sent, but
                // the check is still rescheduled below.
                if (!"com.melvetia.fiiapp.DeviceSyncActivity"
                        .equals(activityName)
                        && !"com.melvetia.fiiapp.O2UpgradeFirmwareActivity"
                        .equals(activityName)
                        && !"com.melvetia.fiiapp.UpgradeFirmwareActivity"
                        .equals(activityName)
                        && !"com.melvetia.fiiapp.T3UpgradeFirmwareActivity"
                        .equals(activityName)) {
                    if (ObandApplication.connectedDevice != null) {

                        // An O2 matches by type or by id, and a T2 likewise. A T3 matches by type
                        // only. A connected device of any other type gets no request.
                        if (ObandApplication.connectedDevice.getDeviceType()
                                .equals("Aurora O2")
                                || "Aurora O2"
                                .equals(ObandApplication.connectedDevice
                                        .getDeviceId())) {
                            GattDevice.getInstance(requestThread.context)
                                    .readBatteryCharacteristic();
                        } else if (ObandApplication.connectedDevice
                                .getDeviceType().equals("T2")
                                || "T2".equals(ObandApplication.connectedDevice
                                .getDeviceId())) {
                            // T2 devices are asked through BleObandDevice's requestNotify rather
                            // than by a battery characteristic read.
                            BleObandDevice.getInstance(requestThread.context)
                                    .requestNotify();
                        } else if ("T3".equals(ObandApplication.connectedDevice.getDeviceType())) {
                            ObandGattDevice.getInstance(requestThread.context)
                                    .readBatteryCharacteristic();
                        }
                    }
                }
                // 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes, counted from when this message
                // is handled.
                requestThread.activityHandler.sendEmptyMessageDelayed(1,
                        30 * 60 * 1000);
                break;
        }
    }
}
