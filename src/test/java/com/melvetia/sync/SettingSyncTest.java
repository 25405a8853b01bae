package com.melvetia.sync;

import static com.melvetia.sync.StandIn.day;
import static com.melvetia.sync.StandIn.post;
import static com.melvetia.sync.StandIn.signIn;
import static com.melvetia.sync.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melvetia.database.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingSyncTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DatabaseManager db = new DatabaseManager(context);

	@After
	public void close() {
		db.close();
	}

	@Test
	public void storesTheServersSettingsAndDefaultsTheMissingKind() throws Exception {
		String userId = signIn(context, "settings@test");
		post(context, "setting/sport/save", "account", "settings@test", "id", "s1", "value", "8000",
				"setupTime", day(1), "stepDistance", "70", "type", "target");
		post(context, "setting/sleep/save", "account", "settings@test", "id", "z1", "startTime",
				"1320", "endTime", "400", "setupTime", day(1), "type", "target");

		Recorder callback = new Recorder();
		SettingSync.getInstance(context).startSync(callback);
		waitFor(callback.got("rspsettingsentity"));

		Date today = new Date();
		assertEquals("8000", DatabaseManager.getLatestSportSetting(today, userId).getValue());
		assertEquals(1320, DatabaseManager.getLatestSleepSetting(today, userId).getStartTime());
		assertEquals("1980", DatabaseManager.getLatestDietSetting(today, userId).getValue());
	}
}
