/*
 * Checks that FriendSync replaces the local friend list with the server's accepted friends and
 * then counts pending requests. The setup makes three accounts: one accepted friend and one that
 * only sent a request. A local "Old" friend must be gone after the sync, and the firstopen pref
 * must be cleared. The calls must run in order: startSync until "friendinfo", then
 * finishFriendSync until "friendrequestcount".
 */
package com.melvetia.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.FriendRequestData;
import com.melvetia.database.DatabaseManager;
import com.melvetia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendSyncTest extends StandIn {

	@Test
	public void replacesFriendsThenCountsRequests() throws Exception {
		String userId = signIn(context, "me@test");
		post(context, "user/register", "username", "pal@test", "password", "p", "nickname", "Pal");
		post(context, "user/register", "username", "asker@test", "password", "p");
		post(context, "friend/add", "account", "pal@test", "friendAccount", "me@test");
		post(context, "friend/accept", "account", "me@test", "friendAccount", "pal@test");
		post(context, "friend/add", "account", "asker@test", "friendAccount", "me@test");
		FriendInfo old = new FriendInfo();
		old.setFriendName("Old");
		old.setMyUserId(userId);
		DatabaseManager.addFriend(old);
		PrefUtils.putString(context, "firstopen", "1");

		Recorder callback = new Recorder();
		FriendSync.getInstance(context).startSync(callback);
		waitFor(callback.got("friendinfo"));
		// as MainActivity and FriendsFragment do on "friendinfo"
		FriendSync.getInstance(context).finishFriendSync(callback);
		waitFor(callback.got("friendrequestcount"));

		List<FriendInfo> friends = DatabaseManager.getFriendsByMyUserId(userId);
		// One friend only: "Old" was replaced rather than kept, and the requesting account never
		// became a friend because nothing accepted it.
		assertEquals(1, friends.size());
		assertEquals("Pal", friends.get(0).getFriendName());
		// results[1] is the second onResult, the request count; its single query entry is the
		// unaccepted request.
		assertEquals(1, ((FriendRequestData) callback.results.get(1)).getResult().getQueryList().size());
		assertNull(PrefUtils.getString(context, "firstopen"));
	}
}
