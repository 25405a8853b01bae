/*
 * Tests the friends tab hosted in a bare FragmentActivity, checking its adapter, its list switcher
 * and the intents it starts. The test inherits context, signIn, post and waitFor from StandIn.
 * Friendships are made on the server through befriend and reach the adapter and the local database
 * only through a refresh, while the search test writes rows straight into the database. Each test
 * signs in a fresh account built from System.nanoTime, so server data left by other tests does not
 * overlap.
 */
package com.melvetia.fragment.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.melvetia.bean.FriendInfo;
import com.melvetia.database.DatabaseManager;
import com.melvetia.sync.StandIn;
import com.melvetia.fiiapp.FriendInfoDetailActivity;
import com.melvetia.fiiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The friends tab in a host activity, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest extends StandIn {

	private FriendsFragment open() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FriendsFragment fragment = FriendsFragment.newInstance(2);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add now, so the fragment's views exist when open returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	@Test
	public void listsFriendsFromServerAndOpensOne() throws Exception {
		String me = "me" + System.nanoTime() + "@test";
		String userId = signIn(context, me);
		befriend(me, "pal" + me);
		final FriendsFragment fragment = open();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // what 100 starts the refresh
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled because the server reply arrives asynchronously; the count of 1 is the
				// single friend that befriend made.
				return fragment.adapter.getCount() == 1;
			}
		});
		assertEquals("Pal", fragment.adapter.getItem(0).getFriendName());
		// The same friend is also stored locally under the signed-in user id, so the refresh
		// writes through to DatabaseManager.
		assertEquals("Pal", DatabaseManager.getFriendsByMyUserId(userId).get(0).getFriendName());

		// friendsList holds the ListView as its first child, so the click goes to that inner list.
		shadowOf((ListView) fragment.friendsList.getChildAt(0)).performItemClick(1); // row 0 is the refresh header
		Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(FriendInfoDetailActivity.class.getName(), started.getComponent().getClassName());
		// The detail screen receives the tapped friend as a serializable extra under friendinfo.
		assertEquals("Pal", ((FriendInfo) started.getSerializableExtra("friendinfo")).getFriendName());
	}

	@Test
	public void pullingTheListDownFromItsTopRefreshesIt() throws Exception {
		String me = "me" + System.nanoTime() + "@test";
		signIn(context, me);
		befriend(me, "pal" + me);
		final FriendsFragment fragment = open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the first refresh
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.adapter.getCount() == 1;
			}
		});
		// The second friend is made on the server only after the first refresh, so a count of 2
		// can come only from the pull below.
		befriend(me, "bud" + me);

		// Down at y 10 near the top, a move to y 300 and up there form one 290-pixel downward
		// pull; all three events share down time 0.
		fragment.friendsList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		fragment.friendsList.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		fragment.friendsList.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 300, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.adapter.getCount() == 2;
			}
		});
	}

	@Test
	public void searchesByEmailAndByNumber() throws Exception {
		// No server friendship here: both friends go straight into the local database, and the
		// search runs over that data.
		String userId = signIn(context, "me" + System.nanoTime() + "@test");
		addFriend(userId, "Ann", "ann@test", "123");
		addFriend(userId, "Bob", "bob@test", "5550");
		FriendsFragment fragment = open();
		EditText edit = (EditText) fragment.findView(R.id.friends_searchedit);

		// ann@ matches only Ann's email.
		edit.setText("ann@");
		fragment.findView(R.id.friends_searchimg).performClick();
		assertEquals(1, fragment.adapter.getCount());
		assertEquals("Ann", fragment.adapter.getItem(0).getFriendName());
		// 555 is only part of Bob's number 5550, so partial numbers match.
		edit.setText("555");
		fragment.findView(R.id.friends_searchimg).performClick();
		assertEquals(1, fragment.adapter.getCount());
		assertEquals("Bob", fragment.adapter.getItem(0).getFriendName());
		edit.setText("zzz");
		fragment.findView(R.id.friends_searchimg).performClick();
		// With no match, the switcher moves from the list to its second child.
		assertEquals(1, fragment.listSwitcher.getDisplayedChild());

		// No search click follows, so emptying the field on its own brings back child 0 and both
		// friends.
		edit.setText(""); // the whole list again
		assertEquals(0, fragment.listSwitcher.getDisplayedChild());
		assertEquals(2, fragment.adapter.getCount());
	}

	/**
	 * Registers pal with the nickname Pal, then has pal ask me and me accept; the accept answers
	 * the request made just before it.
	 */
	private void befriend(String me, String pal) throws Exception {
		post(context, "user/register", "username", pal, "password", "p", "nickname", "Pal");
		post(context, "friend/add", "account", pal, "friendAccount", me);
		post(context, "friend/accept", "account", me, "friendAccount", pal);
	}

	/**
	 * Writes a friend row for userId directly into the database, skipping the server.
	 */
	private static void addFriend(String userId, String name, String email, String mobile) {
		FriendInfo friend = new FriendInfo();
		friend.setFriendName(name);
		friend.setFriendEmail(email);
		friend.setFriendMobile(mobile);
		friend.setMyUserId(userId);
		DatabaseManager.addFriend(friend);
	}
}
