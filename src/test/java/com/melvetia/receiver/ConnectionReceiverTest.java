/*
 * Checks that a connectivity-change broadcast makes the app upload a pending sport hour, a pending
 * sleep item and a pending sleep setting for the signed-in account. StandIn's signIn registers the
 * account on the in-process StubServer and sets the prefs. The test rows go straight into the
 * local database before the broadcast. waitFor then idles the main looper until the sleep setting
 * no longer counts as unuploaded. The results are checked in two places: the local unuploaded
 * lists must be empty, and the server's lists, read back through post, must hold the values.
 */
package com.melvetia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.melvetia.bean.RspSleepSettingsEntity;
import com.melvetia.bean.RspSportsDetailSplitEntity;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportItem;
import com.melvetia.database.DatabaseManager;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ConnectionReceiverTest extends StandIn {

	@Test
	public void networkBackUploadsPendingItemsThenSettings() throws Exception {
		final String userId = signIn(context, "receiver@test");
		SportItem sport = new SportItem();
		sport.setUserId(userId);
		sport.setItemDate(HexUtils.parseDate(day(0)));
		sport.setHour(7);
		sport.setStepCount(1234);
		sport.setCalorie("40.0");
		db.upsertSportItem(sport);
		SleepItem sleep = new SleepItem();
		sleep.setUserId(userId);
		sleep.setItemDate(HexUtils.parseDate(day(0)));
		sleep.setEndMinutes(300);
		db.insertSleepItem(sleep);
		// no pending diet item, sport setting or diet setting: the chain must go on to sleep
		SleepSetting setting = new SleepSetting();
		setting.setUserId(userId);
		setting.setStartTime(1300);
		setting.setEndTime(410);
		setting.setSetupTime(new Date());
		setting.setType("target");
		// Unlike the items above, the setting is added through the static DatabaseManager call
		// rather than the db instance.
		DatabaseManager.addSleepSetting(setting);

		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only the sleep setting is waited on; the item asserts below rely on items being uploaded
		// before settings, so they get no wait of their own.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseManager.getUnuploadedSleepSetting(userId) == null;
			}
		});

		assertTrue(DatabaseManager.getUnuploadedSportItems(userId).isEmpty());
		assertTrue(DatabaseManager.getUnuploadedSleepItems(userId).isEmpty());
		// A one-day query on the server; the reply is read at index 6, first entry, which must
		// carry the 1234 steps stored locally for hour 7.
		assertEquals(1234, JsonUtils.fromJson(post(context, "sport/list", "account", "receiver@test",
				"beginDate", day(0), "endDate", day(0)), RspSportsDetailSplitEntity.class).getResult()
				.get(6).get(0).getStepCount());
		// The first sleep setting on the server must have the 1300 start time set locally, which
		// proves the setting left the device.
		assertEquals(1300, JsonUtils.fromJson(post(context, "setting/sleep/list", "account",
				"receiver@test"), RspSleepSettingsEntity.class).getResult().get(0).getStartTime());
	}
}
