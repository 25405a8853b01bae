package com.melvetia.fiiapp;

import com.melvetia.datasync.upload.SleepItemUploader;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.PrefUtils;

/**
 * Second upload step. It sends sleepItems through SleepItemUploader and posts 2 on success or when
 * there is nothing to send, and 3 on a network failure.
 */
final class SleepItemUploadThread extends Thread {

  SleepItemUploadThread(DeviceSyncActivity activity) {
    this.activity = activity;
  }

  final DeviceSyncActivity activity;

  @Override
  public void run() {
    if (activity.sleepItems != null && activity.sleepItems.size() > 0) {
      SleepItemUploader sleepItemUploader = new SleepItemUploader(activity.context);
      try {
        // sleepUploadReply holds the server reply, which handler code 2 parses before marking sleep
        // items uploaded.
        activity.sleepUploadReply =
            sleepItemUploader.upload(activity.sleepItems,
                PrefUtils.getString(activity.context, "currentaccount"));
        activity.uiHandler.sendEmptyMessage(2);
      } catch (NetAccessException e) {
        e.printStackTrace();
        activity.uiHandler.sendEmptyMessage(3);
      }
    } else {
      // An empty or null list still posts 2, so the chain continues without touching
      // sleepUploadReply.
      activity.uiHandler.sendEmptyMessage(2);
    }
  }
}
