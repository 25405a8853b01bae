package com.melvetia.remote.api;

import android.content.Context;

/** Friend ranking on the home tab; the tab only constructs it. */
public class FriendRankPresenter {

	public FriendRankPresenter(Context context) {
	}
}
