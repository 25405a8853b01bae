/*
 * Final upload step. It reads the statistics for syncDate and userId and sends the sport value
 * with the current account through ProfileUpdater. It posts 5 only on a network failure; success
 * posts no message.
 */
package com.melvetia.fiiapp;

import com.melvetia.bean.DataStatistical;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.PrefUtils;

final class SportTotalUploadThread extends Thread {

	SportTotalUploadThread(DeviceSyncActivity activity) {
		this.activity = activity;
	}

	final DeviceSyncActivity activity;

	@Override
	public void run() {
		DataStatistical dataStatistical = activity.databaseManager
				.getDataStatistic(activity.syncDate, activity.userId);
		ProfileUpdater profileUpdater = new ProfileUpdater(activity.context);
		try {
			// Appending "" turns the sport value into its string form for updateProfile.
			profileUpdater.updateProfile(dataStatistical.getSport() + "",
					PrefUtils.getString(activity.context, "currentaccount"));
		} catch (NetAccessException e) {
			e.printStackTrace();
			activity.uiHandler.sendEmptyMessage(5);
		}
	}
}
