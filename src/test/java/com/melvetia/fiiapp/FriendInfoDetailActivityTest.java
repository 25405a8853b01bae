/*
 * Checks FriendInfoDetailActivity against data set up on the server through StandIn's post, and
 * uses the inherited context, signIn and waitFor. One friend with a step distance of 70 uploads
 * 5000 and 3000 steps for today. The test then reads the nickname, the maximum and total
 * distances, and the list of plotted values, read by reflection, for the month, week and
 * today-by-hour views. It also cuts the network off to show the total rebuilt from the database
 * cache. The same list object is read after each menu choice, so the views share it.
 */
package com.melvetia.fiiapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.FriendInfoData;
import com.melvetia.database.DatabaseManager;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** A friend's profile and step chart, by month, week and today by hour, from the server stand-in, and offline from the cached month. */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoDetailActivityTest extends StandIn {

	@Test
	public void showsFriendDistancesByMonthAndHour() throws Exception {
		String me = "me" + System.nanoTime() + "@test";
		signIn(context, me);
		String pal = "pal" + me;
		// The nanoTime in "me" also makes this friend's account unique.
		post(context, "user/register", "username", pal, "password", "p", "nickname", "Pal", "sex", "1");
		// Each step counts as 70 units: 8000 steps × 70 = 560000, which shows as 5.60 km.
		post(context, "user/update", "account", pal, "stepDistance", "70");
		String today = HexUtils.formatDate(new Date(), "yyyy-MM-dd");
		post(context, "sport/upload", "account", pal, "data", "[{\"itemDate\":\"" + today
				+ "\",\"hour\":9,\"stepCount\":5000},{\"itemDate\":\"" + today + "\",\"hour\":10,\"stepCount\":3000}]");
		post(context, "friend/add", "account", pal, "friendAccount", me);
		post(context, "friend/accept", "account", me, "friendAccount", pal);
		// The new account has a single accepted friend, so the first entry is this one.
		FriendInfo friend = JsonUtils.fromJson(post(context, "friend/list", "account", me), FriendInfoData.class)
				.getResult().getQueryList().get(0);
		PrefUtils.putString(context, "unit", "km");

		final FriendInfoDetailActivity activity = Robolectric.buildActivity(FriendInfoDetailActivity.class,
				new Intent(context, FriendInfoDetailActivity.class).putExtra("friendinfo", friend)).setup().get();
		final TextView max = (TextView) activity.findViewById(R.id.friendinfodetail_maxsportcounttxt);
		final TextView sum = (TextView) activity.findViewById(R.id.friendinfodetail_sumsportcounttxt);
		final String km = context.getString(R.string.kmtxt);
		// Waits for the month data from the server, where today's 8000 steps give the largest
		// value, 5.60 km.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ("5.60" + km).equals(max.getText().toString());
			}
		});
		assertEquals("5.60" + km, sum.getText().toString());
		assertEquals("Pal", ((TextView) activity.findViewById(R.id.friendinfodetail_nicktxt)).getText().toString());
		assertEquals(3, ((RelativeLayout) activity.findViewById(R.id.friendinfodetail_sportlinechartlay)).getChildCount());
		// one row a day of the month, so that today's steps are plotted at today
		Field plotted = FriendInfoDetailActivity.class.getDeclaredField("sportDoubleValues");
		plotted.setAccessible(true);
		final List<?> days = (List<?>) plotted.get(activity);
		final Calendar now = Calendar.getInstance();
		// One value for each day of the current month, whose length comes from the calendar.
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), days.size());
		// Day of month counts from 1, so today's value sits at index day - 1.
		assertEquals(8000.0, days.get(now.get(Calendar.DAY_OF_MONTH) - 1));
		// the month's rows are cached under the friend's id for offline use
		assertEquals(8000, DatabaseManager.getDataStatistics(new Date(), new Date(), friend.getUserId()).get(0).getSport());
		// offline, the cached rows and their step distance give the same total
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the screen treat itself as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		FriendInfoDetailActivity offline = Robolectric.buildActivity(FriendInfoDetailActivity.class,
				new Intent(context, FriendInfoDetailActivity.class).putExtra("friendinfo", friend)).setup().get();
		assertEquals("5.60" + km, ((TextView) offline.findViewById(R.id.friendinfodetail_sumsportcounttxt)).getText().toString());
		// Restored so the later menu choices can reach the server again.
		shadowOf(network).setActiveNetworkInfo(online);

		activity.findViewById(R.id.friendinfodetail_arrawlay).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(menu).performItemClick(1); // week: a row for each of its seven labels, today's last
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The week list has 7 values, which is fewer than any month's days, so the shrink
				// signals that the new data has arrived.
				return days.size() < now.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
		});
		assertEquals(7, days.size());
		// Today is the last of the seven values.
		assertEquals(8000.0, days.get(6));

		activity.findViewById(R.id.friendinfodetail_arrawlay).performClick();
		shadowOf(menu).performItemClick(2); // today, by hour
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// By hour, the largest value is the 5000 steps at 9:00: 5000 × 70 gives 3.50 km,
				// while the total stays at 5.60 km.
				return ("3.50" + km).equals(max.getText().toString());
			}
		});
		assertEquals("5.60" + km, sum.getText().toString());
		assertEquals(3, ((RelativeLayout) activity.findViewById(R.id.friendinfodetail_sportlinechartlay)).getChildCount());
	}
}
