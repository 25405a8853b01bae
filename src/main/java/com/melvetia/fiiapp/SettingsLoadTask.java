/*
 * Reads the user's latest sleep and sport settings, profile, alarm clocks and sport reminders into
 * the activity's fields. It then posts message 6 to uiHandler one second later.
 */
package com.melvetia.fiiapp;

import com.melvetia.database.DatabaseManager;

import java.util.Date;

final class SettingsLoadTask implements Runnable {
    final DeviceSyncActivity activity;

    SettingsLoadTask(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        // The instance is built and then discarded, before the class-level getters below are
        // called.
        new DatabaseManager(activity);
        activity.sleepSetting = DatabaseManager.getLatestSleepSetting(new Date(), activity.userId);
        activity.sportSetting = DatabaseManager.getLatestSportSetting(new Date(), activity.userId);
        activity.user = DatabaseManager.getUser(activity.userId);
        activity.alarmClockItems = DatabaseManager.getAlarmClocks(activity.userId);
        activity.sportRemindItems = DatabaseManager.getSportRemindItems(activity.userId);
        activity.uiHandler.sendEmptyMessageDelayed(6, 1000L);
    }
}
