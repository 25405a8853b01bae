package com.melvetia.datasync.remote;

import android.content.Context;

import com.melvetia.bean.FriendInfoData;
import com.melvetia.bean.FriendRequestData;
import com.melvetia.bean.PageModel;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.listener.friend.FriendAddListener;
import com.melvetia.listener.friend.FriendInfoListener;
import com.melvetia.listener.friend.FriendRequestListener;
import com.melvetia.listener.friend.FriendAnswerListener;
import com.melvetia.network.ApiClient;
import com.melvetia.utils.JsonUtils;

/**
 * The account's friends on the server: the friend list, the pending friend requests, the search
 * for other users, a friend request sent and one answered.
 */
public class AccountApiClient extends ApiClient {

	public AccountApiClient(Context context) {
		super(context);
	}

	public void fetch(String account, PageModel page, FriendInfoListener listener) {
		queryFriendList(account, "", page, listener);
	}

	public void queryFriendList(String account, String keyword, PageModel page,
			FriendInfoListener listener) {
		post("friend/list", 0, listener, "account", account, "keyword", keyword, "pageNo",
				String.valueOf(page.getPageNo()), "pageSize", String.valueOf(page.getPageSize()));
	}

	/** Requests from others to become the account's friend. */
	public void fetchFriendRequests(String account, PageModel page, FriendRequestListener listener) {
		post("friend/requests", 1, listener, "account", account, "pageNo",
				String.valueOf(page.getPageNo()), "pageSize", String.valueOf(page.getPageSize()));
	}

	/** Other users whose account or name holds the keyword, as a page of FriendInfo. */
	public void searchFriends(String account, String keyword, PageModel page,
			FriendInfoListener listener) {
		post("friend/search", 0, listener, "account", account, "keyword", keyword, "pageNo",
				String.valueOf(page.getPageNo()), "pageSize", String.valueOf(page.getPageSize()));
	}

	/** Asks friendAccount to become the account's friend. */
	public void addFriend(String account, String friendAccount, FriendAddListener listener) {
		post("friend/add", 2, listener, "account", account, "friendAccount", friendAccount);
	}

	/** Accepts or refuses the request that friendAccount sent to the account. */
	public void answerFriendRequest(String account, String friendAccount, boolean accept,
			FriendAnswerListener listener) {
		post("friend/accept", 3, listener, "account", account, "friendAccount", friendAccount,
				"accept", accept ? "1" : "0");
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		if (call == 0) {
			((FriendInfoListener) listener).onFriendInfo(JsonUtils.fromJson(body, FriendInfoData.class));
		} else if (call == 1) {
			((FriendRequestListener) listener).onFriendRequest(JsonUtils.fromJson(body, FriendRequestData.class));
		} else if (call == 2) {
			((FriendAddListener) listener).onFriendAdded(JsonUtils.fromJson(body, RspStringEntity.class));
		} else {
			((FriendAnswerListener) listener).onFriendAnswered(JsonUtils.fromJson(body, RspStringEntity.class));
		}
	}
}
