package com.melvetia.fiiapp;

import com.melvetia.database.DatabaseManager;

import java.util.Date;

final class StatsRefreshTask implements Runnable {
    final DeviceSyncActivity activity;

    StatsRefreshTask(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        new DatabaseManager(activity);
        activity.sleepSetting = DatabaseManager.querySleepSetting(new Date(), activity.userId);
        activity.sportSetting = DatabaseManager.querySportSetting(new Date(), activity.userId);
        activity.user = DatabaseManager.queryUser(activity.userId);
        activity.alarmClockItems = DatabaseManager.queryAlarmClocks(activity.userId);
        activity.sportRemindItems = DatabaseManager.querySportReminds(activity.userId);
        activity.uiHandler.sendEmptyMessageDelayed(6, 1000L);
    }
}
