package com.melvetia.fiiapp;

import com.melvetia.event.SyncEvent;
import com.melvetia.network.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * The band's data is stored: tells the other screens (SyncEvent 1), then uploads the new items
 * when there is a network, or closes the screen.
 */
final class SyncDoneRunnable implements Runnable {
    final DeviceSyncActivity activity;

    SyncDoneRunnable(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.dismissDialogs();
        SyncEvent event = new SyncEvent();
        event.setType(1);
        EventBus.getDefault().post(event);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.uploadSportItems();
        } else {
            activity.finish();
        }
    }
}
