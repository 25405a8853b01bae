/*
 * Runs the friends search when Enter is released in the search field; the key-down and every other
 * key return false, so the field still handles them normally.
 */
package com.melvetia.fragment.menu;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the search field searches the local friends. */
final class SearchKeyListener implements View.OnKeyListener {
	final FriendsFragment friends;

	SearchKeyListener(FriendsFragment friendsFragment) {
		friends = friendsFragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			friends.search();
			return true;
		}
		return false;
	}
}
