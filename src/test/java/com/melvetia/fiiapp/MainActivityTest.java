package com.melvetia.fiiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvetia.fragment.menu.FriendsFragment;
import com.melvetia.fragment.menu.SettingsFragment;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The tab shell with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;

	@After
	public void close() {
		controller.destroy();
	}

	@Test
	public void firstOpenSyncsDetailsThenFriendsAndClosesItsDialog() throws Exception {
		StandIn.signIn(context, "main@test");
		// A second user sends main@test a friend request before the first open, so the sync has
		// one request to bring in.
		StandIn.post(context, "user/register", "username", "asker@main", "password", "p");
		StandIn.post(context, "friend/add", "account", "asker@main", "friendAccount", "main@test");
		// Marks the coming open as the first, which makes MainActivity run its sync behind a
		// dialog.
		PrefUtils.putString(context, "firstopen", "1");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog closes when the sync is over, so the checks below wait for that.
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		// One pending request gives the news badge "+1" and a stored count of "1"; the first-open
		// flag is gone, so a later open skips this sync.
		assertEquals("+1", ((TextView) controller.get().findViewById(R.id.tv_news)).getText().toString());
		assertEquals("1", PrefUtils.getString(context, "receivemessagecount"));
		assertNull(PrefUtils.getString(context, "firstopen"));
	}

	private static Fragment tab(MainActivity activity, int button) {
		// Returns null if no fragment carries the tag, which makes the instanceof checks below
		// fail.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.base_frame + ":" + button);
	}

	@Test
	public void checkedTabShowsItsFragmentAndHidesTheOthers() throws Exception {
		StandIn.signIn(context, "tabs@test");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		((RadioButton) activity.findViewById(R.id.tb_setting_button)).setChecked(true);
		// Checking the settings button creates its SettingsFragment and shows it, while the home
		// tab's view becomes GONE.
		assertTrue(tab(activity, R.id.tb_setting_button) instanceof SettingsFragment);
		assertEquals(View.VISIBLE, tab(activity, R.id.tb_setting_button).getView().getVisibility());
		assertEquals(View.GONE, tab(activity, R.id.tb_home_button).getView().getVisibility());
		((RadioButton) activity.findViewById(R.id.tb_friends_button)).setChecked(true);
		// Moving to friends hides the settings tab again.
		assertTrue(tab(activity, R.id.tb_friends_button) instanceof FriendsFragment);
		assertEquals(View.GONE, tab(activity, R.id.tb_setting_button).getView().getVisibility());
	}
}
