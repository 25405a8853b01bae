package com.melvetia.fragment.menu;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's action key in the search field searches the local friends. */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final FriendsFragment friends;

	SearchEditorActionListener(FriendsFragment friendsFragment) {
		friends = friendsFragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		friends.search();
		return true;
	}
}
