/*
 * Watches the search field and, once it is cleared, reloads the local friend list and switches the
 * list view back to its first child.
 */
package com.melvetia.fragment.menu;

import android.text.Editable;
import android.text.TextWatcher;

/** Clearing the search field brings back the whole friend list. */
final class SearchTextWatcher implements TextWatcher {
	final FriendsFragment friends;

	SearchTextWatcher(FriendsFragment friendsFragment) {
		friends = friendsFragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only text counts as cleared too: "  " trims to length 0.
		if (s.toString().trim().length() == 0) {
			friends.refreshLocalList();
			friends.listSwitcher.setDisplayedChild(0);
		}
	}
}
