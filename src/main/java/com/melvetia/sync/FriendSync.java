/*
 * Downloads the current account's friend list into the local database and, in a separate later
 * call, its friend requests, reporting each reply to a FragmentCallback. startSync asks for
 * friends with a new PageModel and the reply is handled in onFriendInfo; finishFriendSync asks for
 * friend requests and the reply is handled in onFriendRequest. Both share one AccountApiClient and
 * the callback field of the single instance, so whichever call set the callback last receives the
 * reply.
 */
package com.melvetia.sync;

import android.content.Context;

import com.melvetia.base.BaseSync;
import com.melvetia.base.FragmentCallback;
import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.FriendInfoData;
import com.melvetia.bean.FriendRequestData;
import com.melvetia.bean.PageModel;
import com.melvetia.datasync.remote.AccountApiClient;
import com.melvetia.listener.friend.FriendInfoListener;
import com.melvetia.listener.friend.FriendRequestListener;
import com.melvetia.utils.PrefUtils;

/**
 * 好友同步
 * 
 */
public final class FriendSync extends BaseSync implements FriendInfoListener,
		FriendRequestListener {

	private static FriendSync instance;
	private AccountApiClient friendFetcher;

	private FriendSync(Context context) {
		super(context);
	}

	/**
	 * Creates the single instance lazily; only the first caller's context is kept.
	 */
	public static synchronized FriendSync getInstance(Context context) {
		if (instance == null) {
			instance = new FriendSync(context);
		}
		return instance;
	}

	public void startSync(FragmentCallback callback) {
		this.callback = callback;
		readUser();
		String account = PrefUtils.getString(context, "currentaccount");
		PageModel pageModel = new PageModel();

		if (friendFetcher == null)
			friendFetcher = new AccountApiClient(this.context);

		// The reply arrives in onFriendInfo, which reports through the callback field as it stands
		// then.
		friendFetcher.fetch(account, pageModel, this);
	}

	/**
	 * Second step, after "friendinfo": asks for the friend requests, answered as
	 * "friendrequestcount".
	 */
	public void finishFriendSync(FragmentCallback callback) {
		this.callback = callback;
		if (friendFetcher == null)
			friendFetcher = new AccountApiClient(this.context);

		friendFetcher.fetchFriendRequests(PrefUtils.getString(context, "currentaccount"),
				new PageModel(), this);
	}

	@Override
	public void onFriendInfo(FriendInfoData result) {
		if (isError(result)) {
			callback.onError();
		} else {
			// The local friend table is replaced only when the server list is non-empty; an empty
			// or null list keeps the stored friends yet still reports success.
			if (result.getResult().getQueryList() != null
					&& result.getResult().getQueryList().size() > 0) {
				databaseManager.deleteAllFriends();
				for (int i = 0; i < result.getResult().getQueryList().size(); i++) {
					FriendInfo item = result.getResult().getQueryList().get(i);
					// Each stored friend is tagged with the local userId read in startSync.
					item.setMyUserId(userId);
					databaseManager.addFriend(item);
				}
			}
			callback.onResult(result, "friendinfo");
		}
	}

	@Override
	public void onFriendRequest(FriendRequestData result) {
		// The firstopen preference is cleared before the error check, so it is removed even when
		// the request fails.
		PrefUtils.remove(context, "firstopen");

		if (isError(result)) {
			callback.onError();
		} else {
			callback.onResult(result, "friendrequestcount");
		}
	}

}
