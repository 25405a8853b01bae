/*
 * Checks that SettingSync stores the server's sport and sleep settings and creates a diet setting
 * when the server has none. It then changes the account and user id prefs without going through
 * signIn. The same singleton is synced again and must store under the new user id.
 */
package com.melvetia.sync;

import static org.junit.Assert.assertEquals;

import com.melvetia.bean.RspStringEntity;
import com.melvetia.database.DatabaseManager;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingSyncTest extends StandIn {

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
		// No diet setting was saved on the server, so this value comes from the sync itself.
		assertEquals("1980", DatabaseManager.getLatestDietSetting(today, userId).getValue());

		// Another account logs in while the app runs on: the same sync stores under its id.
		String other = "relogin" + System.nanoTime() + "@test";
		// Registered directly rather than through signIn, so the sync singletons are not reset and
		// the existing SettingSync must pick up the new account from the prefs.
		String otherId = JsonUtils.fromJson(post(context, "user/register", "username", other,
				"password", "secret"), RspStringEntity.class).getResult();
		PrefUtils.putString(context, "currentaccount", other);
		PrefUtils.putString(context, "currentuserid", otherId);
		callback = new Recorder();
		SettingSync.getInstance(context).startSync(callback);
		waitFor(callback.got("rspsettingsentity"));
		// The new account saved no sport setting, so the value checked is the one the sync stores
		// when the server has none.
		assertEquals("10000", DatabaseManager.getLatestSportSetting(today, otherId).getValue());
	}
}
