package com.melvetia.datasync.remote;

import android.content.Context;

import com.melvetia.bean.FriendInfoData;
import com.melvetia.bean.FriendRequestData;
import com.melvetia.bean.PageModel;
import com.melvetia.listener.friend.FriendInfoListener;
import com.melvetia.listener.friend.FriendRequestListener;
import com.melvetia.network.ApiClient;
import com.melvetia.utils.JsonUtils;

/** The account's friends on the server: the friend list and the pending friend requests. */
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

	@Override
	protected void deliver(int call, Object listener, String body) {
		if (call == 0) {
			((FriendInfoListener) listener).onFriendInfo(JsonUtils.fromJson(body, FriendInfoData.class));
		} else {
			((FriendRequestListener) listener).onFriendRequest(JsonUtils.fromJson(body, FriendRequestData.class));
		}
	}
}
