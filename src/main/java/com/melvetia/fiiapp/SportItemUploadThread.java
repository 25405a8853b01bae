package com.melvetia.fiiapp;

import com.melvetia.datasync.upload.SportItemUploader;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.PrefUtils;

/**
 * First upload step. It sends sportItems through SportItemUploader and posts 0 on success or when
 * there is nothing to send, and 1 on a network failure.
 */
final class SportItemUploadThread extends Thread {

  SportItemUploadThread(DeviceSyncActivity activity) {
    this.activity = activity;
  }

  final DeviceSyncActivity activity;

  @Override
  public void run() {
    if (activity.sportItems != null && activity.sportItems.size() > 0) {
      SportItemUploader fetcher = new SportItemUploader(activity.context);
      try {
        // sportUploadReply holds the server reply, which handler code 0 parses to decide whether to
        // mark items uploaded.
        activity.sportUploadReply =
            fetcher.upload(activity.sportItems, PrefUtils.getString(activity.context, "currentaccount"));
        activity.uiHandler.sendEmptyMessage(0);
      } catch (NetAccessException e) {
        e.printStackTrace();
        activity.uiHandler.sendEmptyMessage(1);
      }
    } else {
      // With nothing to send, it still posts 0 so the chain goes on. sportUploadReply is left
      // unchanged.
      activity.uiHandler.sendEmptyMessage(0);
    }
  }
}
