/*
 * Checks DetailSync against the server in two cases. In the first, records already on the server
 * are downloaded into the local database, a day that also has a local row keeps its local data,
 * and pending local sleep is uploaded. In the second, a failing reply ends in onError alone. Setup
 * posts sport, sleep and diet uploads to the server directly, writes local rows through db, then
 * calls startSync with a Recorder. The test then waits until no unuploaded sleep is left.
 */
package com.melvetia.sync;

import static org.junit.Assert.assertEquals;

import com.melvetia.bean.RspSleepDetailSplitEntity;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.database.DatabaseManager;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DetailSyncTest extends StandIn {

	/**
	 * Sums the step counts of a day's hourly items. For day 2 the server has 700 at hour 9 and the
	 * local row has 100 at hour 8, so a merge would give 800 and keeping only the local day gives
	 * 100.
	 */
	private static int steps(List<SportItem> items) {
		int sum = 0;
		for (SportItem item : items) {
			sum += item.getStepCount();
		}
		return sum;
	}

	@Test
	public void downloadsTheLastDaysKeepsLocalDaysAndUploadsSleep() throws Exception {
		final String userId = signIn(context, "detail@test");
		post(context, "sport/upload", "account", "detail@test", "data", "[{\"itemDate\":\"" + day(1)
				+ "\",\"hour\":9,\"stepCount\":500,\"calorie\":\"20.5\"},{\"itemDate\":\"" + day(2)
				+ "\",\"hour\":9,\"stepCount\":700,\"calorie\":\"30\"}]");
		post(context, "sleep/upload", "account", "detail@test", "data", "[{\"itemDate\":\"" + day(3)
				+ "\",\"startMinutes\":100,\"endMinutes\":300,\"sleepValue\":0}]");
		// Diet sits six days back, the farthest of the uploads, so the download must reach that
		// far.
		post(context, "diet/upload", "account", "detail@test", "data", "[{\"itemDate\":\"" + day(6)
				+ "\",\"hour\":12,\"caloriesCount\":650}]");
		SportItem local = new SportItem();
		local.setUserId(userId);
		local.setItemDate(HexUtils.parseDate(day(2)));
		local.setHour(8);
		local.setStepCount(100);
		db.upsertSportItem(local);
		SleepItem pending = new SleepItem();
		pending.setUserId(userId);
		pending.setItemDate(HexUtils.parseDate(day(0)));
		pending.setStartMinutes(10);
		pending.setEndMinutes(90);
		db.insertSleepItem(pending);

		Recorder callback = new Recorder();
		DetailSync.getInstance(context).startSync(callback);
		// The wait ends on the sleep upload, which the test treats as the last step of the sync.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseManager.getUnuploadedSleepItems(userId).isEmpty();
			}
		});

		// Exactly one flag means onResult ran once and onError never ran.
		assertEquals("[rspdetailsplit]", callback.flags.toString());
		assertEquals(500, steps(DatabaseManager.getSportItems(HexUtils.parseDate(day(1)), userId)));
		assertEquals(100, steps(DatabaseManager.getSportItems(HexUtils.parseDate(day(2)), userId)));
		// The downloaded sleep runs from minute 100 to minute 300, so the day totals 300 − 100 =
		// 200 minutes.
		assertEquals(200, DatabaseManager.getSleepMinutes(HexUtils.parseDate(day(3)), userId));
		assertEquals(650, DatabaseManager.getDietCalories(HexUtils.parseDate(day(6)), userId));
		// The server's list for today holds one entry at index 6, the sleep item that was pending
		// locally.
		assertEquals(1, JsonUtils.fromJson(post(context, "sleep/list", "account", "detail@test",
				"beginDate", day(0), "endDate", day(0)), RspSleepDetailSplitEntity.class).getResult()
				.get(6).size());
	}

	@Test
	public void errorReplyReachesOnError() throws Exception {
		signIn(context, "detail-error@test");
		// The account pref now names an account that was never registered, while the user id from
		// signIn stays; the server's error must reach the callback as "error" and nothing else.
		PrefUtils.putString(context, "currentaccount", "nobody@test");
		Recorder callback = new Recorder();
		DetailSync.getInstance(context).startSync(callback);
		waitFor(callback.got("error"));
		assertEquals("[error]", callback.flags.toString());
	}
}
