/*
 * Posts a SyncEvent of type 10 on the default EventBus when run; WXEntryActivity schedules it 500
 * ms after a successful response whose transaction is not "TOGET_CODE".
 */
package com.melvetia.fiiapp.wxapi;

import com.melvetia.event.SyncEvent;

import de.greenrobot.event.EventBus;

final class WxAuthDoneNotifier implements Runnable {
    final WXEntryActivity activity;

    WxAuthDoneNotifier(final WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        final SyncEvent syncEvent = new SyncEvent();
        syncEvent.setType(10);
        EventBus.getDefault().post(syncEvent);
    }
}
