package com.melvetia.fiiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.melvetia.bean.BaseResponse;
import com.melvetia.database.DatabaseManager;
import com.melvetia.fiiapp.wxapi.WXEntryActivity;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

/** Logging in against the server stand-in, with a password or through the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set only by open; close destroys it, so every test must call open first or close fails on
	 * null.
	 */
	private ActivityController<LoginActivity> controller;

	private LoginActivity open(String account) throws Exception {
		StandIn.signIn(context, account);
		PrefUtils.remove(context, "currentuserid");
		PrefUtils.remove(context, "currentaccount");
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		return controller.get();
	}

	@After
	public void close() {
		controller.destroy();
	}

	private static Callable<Boolean> finishing(final LoginActivity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private static void logIn(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.et_account)).setText(account);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void wrongPasswordShowsServerErrorRightOneStoresAccountAndOpensMain() throws Exception {
		LoginActivity activity = open("login@test");
		// The wrong password is answered by the server, so the test waits until any toast appears
		// before checking its text.
		logIn(activity, "login@test", "wrong");
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(context.getString(R.string.error_F0003), ShadowToast.getTextOfLatestToast());
		// A failed login stores no current user.
		assertNull(PrefUtils.getString(context, "currentuserid"));

		// The same activity is reused, so the right password follows the error on one screen.
		logIn(activity, "login@test", "secret");
		StandIn.waitFor(finishing(activity));
		String userId = PrefUtils.getString(context, "currentuserid");
		assertEquals("login@test", PrefUtils.getString(context, "currentaccount"));
		// The first-open flag that MainActivityTest sets by hand before opening MainActivity.
		assertEquals("1", PrefUtils.getString(context, "firstopen"));
		// The local user stored under the returned id carries the account as its user id.
		assertEquals("login@test", DatabaseManager.getUser(userId).getUserId());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		final String id = userId;
		// The sport setting reaches the database after the screen has finished, so it is polled
		// rather than asserted at once.
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseManager.getLatestSportSetting(new Date(), id) != null;
			}
		});
	}

	@Test
	public void weChatLoginRegistersTheOpenIdAccountAndLogsIn() throws Exception {
		LoginActivity activity = open("other@test");
		activity.findViewById(R.id.btn_wx_login).performClick();
		// the WeChat stand-in answers by starting the app's WXEntryActivity
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()).setup();
		StandIn.waitFor(finishing(activity));
		String account = PrefUtils.getString(context, "currentaccount");
		// The account is passed as the message, so a failure shows the account that was stored.
		assertTrue(account, account.matches("wx\\w+@wx\\.com"));
		assertNotNull(PrefUtils.getString(context, "currentuserid"));
		// The account made through WeChat also logs in on the server with password "123456".
		assertEquals("ok", JsonUtils.fromJson(StandIn.post(context, "user/login", "account", account,
				"password", "123456"), BaseResponse.class).getCode());
	}
}
