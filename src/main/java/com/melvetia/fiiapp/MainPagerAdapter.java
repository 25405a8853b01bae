/*
 * Maps a tab button id to its fragment, passing that id to the fragment: the friends button gets
 * FriendsFragment, the settings button gets SettingsFragment, and every other value gets
 * MainFragment.
 */
package com.melvetia.fiiapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvetia.fragment.menu.FriendsFragment;
import com.melvetia.fragment.menu.MainFragment;
import com.melvetia.fragment.menu.SettingsFragment;

/** The three tabs; the "position" is the tab button's id. */
final class MainPagerAdapter extends FragmentPagerAdapter {

	MainPagerAdapter(MainActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public Fragment getItem(int id) {
		if (id == R.id.tb_friends_button) {
			return FriendsFragment.newInstance(id);
		}
		if (id == R.id.tb_setting_button) {
			return SettingsFragment.newInstance(id);
		}
		return MainFragment.newInstance(id);
	}

	@Override
	public int getCount() {
		return 3;
	}
}
