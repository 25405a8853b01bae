/*
 * Checks that running UploadThread on the test thread sends a pending sleep item from yesterday to
 * the server and marks it uploaded locally.
 */
package com.melvetia.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvetia.bean.RspSleepDetailSplitEntity;
import com.melvetia.bean.SleepItem;
import com.melvetia.database.DatabaseManager;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadThreadTest extends StandIn {

	@Test
	public void uploadsPendingSleepItemsAndMarksThem() throws Exception {
		String userId = signIn(context, "upload@test");
		SleepItem item = new SleepItem();
		item.setUserId(userId);
		item.setItemDate(HexUtils.parseDate(day(1)));
		item.setStartMinutes(30);
		item.setEndMinutes(400);
		db.insertSleepItem(item);

		// run() is called directly instead of start(), so the upload has finished when it returns
		// and no waitFor is needed.
		new UploadThread(DetailSync.getInstance(context)).run();

		assertTrue(DatabaseManager.getUnuploadedSleepItems(userId).isEmpty());
		// A one-day query for yesterday, read at index 6, must return the end minute 400 that was
		// stored locally.
		assertEquals(400, JsonUtils.fromJson(post(context, "sleep/list", "account", "upload@test",
				"beginDate", day(1), "endDate", day(1)), RspSleepDetailSplitEntity.class).getResult()
				.get(6).get(0).getEndMinutes());
	}
}
