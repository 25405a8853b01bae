package com.melvetia.fiiapp;

import static com.melvetia.sync.StandIn.post;
import static com.melvetia.sync.StandIn.signIn;
import static com.melvetia.sync.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.melvetia.bean.FriendInfoData;
import com.melvetia.event.SyncEvent;
import com.melvetia.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The add-friend and friend-request screens with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> actions = new ArrayList<Integer>();

	/**
	 * Reached through EventBus's onEvent naming convention for each SyncEvent posted while this
	 * test is registered; the types are kept in posting order for the last assertion.
	 */
	public void onEvent(SyncEvent event) {
		actions.add(event.getType());
	}

	@After
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Posts the account to the given path, parses the reply as FriendInfoData and returns the
	 * length of its query list; the tests use it for both "friend/requests" and "friend/list".
	 */
	private int count(String path, String account) throws Exception {
		return JsonUtils.fromJson(post(context, path, "account", account), FriendInfoData.class).getResult()
				.getQueryList().size();
	}

	/**
	 * Condition for waitFor that reads the adapter on every call and holds only when its count is
	 * exactly n, so a list that overshoots never satisfies it.
	 */
	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == n;
			}
		};
	}

	@Test
	public void searchesServerAndSendsRequest() throws Exception {
		String me = "me" + System.nanoTime() + "@test";
		signIn(context, me);
		// Built from the unique account, so the searched user is unique too, e.g. "me123@test"
		// gives "palme123@test".
		final String pal = "pal" + me;
		// Registers the user on the server directly, so the search has exactly one hit to show.
		post(context, "user/register", "username", pal, "password", "p", "nickname", "Pal");
		SearchFriendResultActivity activity = Robolectric.buildActivity(SearchFriendResultActivity.class).setup().get();

		((EditText) activity.findViewById(R.id.searchfriend_edit)).setText(pal);
		activity.findViewById(R.id.searchfriend_btn).performClick();
		ListView list = (ListView) activity.findViewById(R.id.searchfriend_list);
		waitFor(rows(list, 1));
		// Clicking the only result sends the request; the effect is checked on the server, as one
		// pending request for pal.
		shadowOf(list).performItemClick(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return count("friend/requests", pal) == 1;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.friendrequestsenttxt).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void acceptsOneRequestAndRefusesAnother() throws Exception {
		final String me = "me" + System.nanoTime() + "@test";
		signIn(context, me);
		// Both askers register and send me a request before the screen opens, so its first load
		// brings two rows.
		for (String asker : new String[] { "a" + me, "b" + me }) {
			post(context, "user/register", "username", asker, "password", "p", "nickname", asker);
			post(context, "friend/add", "account", asker, "friendAccount", me);
		}
		// Registered only now, so actions holds just the events posted while the screen answers
		// requests.
		EventBus.getDefault().register(this);
		FriendsRequestListActivity activity = Robolectric.buildActivity(FriendsRequestListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.friendsrequest_list);
		waitFor(rows(list, 2));

		shadowOf(list).performItemClick(0); // "a..." sorts first
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The accepted request leaves the list, so the remaining one moves to row 0.
		waitFor(rows(list, 1));
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(rows(list, 0));

		// Only the accepted asker, "a" + me, became a friend, and no request is still pending.
		assertEquals(1, count("friend/list", me));
		assertEquals("a" + me, JsonUtils.fromJson(post(context, "friend/list", "account", me), FriendInfoData.class)
				.getResult().getQueryList().get(0).getFriendEmail());
		assertEquals(0, count("friend/requests", me));
		// Two answers were given, and exactly two events arrived, both of type 11.
		assertTrue(actions.size() == 2 && actions.get(0) == 11 && actions.get(1) == 11);
	}
}
