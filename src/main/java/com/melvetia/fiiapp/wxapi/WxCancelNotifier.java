/*
 * Posts the same type 10 SyncEvent on the default EventBus as WxAuthDoneNotifier; WXEntryActivity
 * schedules it 400 ms after the user cancels.
 */
package com.melvetia.fiiapp.wxapi;

import com.melvetia.event.SyncEvent;

import de.greenrobot.event.EventBus;

final class WxCancelNotifier implements Runnable {
    final WXEntryActivity activity;

    WxCancelNotifier(final WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
         SyncEvent syncEvent = new SyncEvent();
         syncEvent.setType(10);
         EventBus.getDefault().post(syncEvent);
    }
}
