/*
 * Checks where the launcher goes next: a signed-in user reaches MainActivity and anyone else
 * LoginOrRegisterActivity, while the Bluetooth and version dialogs can end it with nothing
 * started. open sets the shadow Bluetooth adapter before each build. next polls until the activity
 * is finishing and then reads the activity it started. Version replies are parsed from JSON and
 * handed straight to onAppVersion.
 */
package com.melvetia.fiiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.melvetia.bean.RspGetAppVersion;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The launcher: version check on the server stand-in, then main or login screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private WelcomeActivity open(boolean bluetooth) {
		// Set before setup, so the state is in place while the activity's lifecycle runs; with
		// false, the second test gets a dialog to refuse.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	private static String next(final WelcomeActivity activity) throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll lets 100 ms of main-looper time pass so the activity's delayed posts
				// can run, and it stops once the activity is finishing.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return activity.isFinishing();
			}
		});
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void opensMainWhenLoggedInAndLoginWhenLoggedOut() throws Exception {
		StandIn.signIn(context, "welcome@test");
		assertEquals(MainActivity.class.getName(), next(open(true)));
		// Removing only the user id pref is enough to send the next launch down the logged-out
		// path.
		PrefUtils.remove(context, "currentuserid");
		assertEquals(LoginOrRegisterActivity.class.getName(), next(open(true)));
	}

	@Test
	public void refusedBluetoothOrForcedUpdateQuitsAndMinorUpdateGoesOn() throws Exception {
		// With Bluetooth off a dialog appears, and its negative button ends the activity.
		WelcomeActivity activity = open(false);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		activity = open(true);
		// The test name calls 2.0 a forced update: dismissing its dialog ends the launcher, and no
		// activity is started.
		activity.onAppVersion(JsonUtils.fromJson("{code:'ok',result:'2.0'}", RspGetAppVersion.class));
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity = open(true);
		// 1.10 is the minor case: refusing it and dismissing the dialog that follows lets the
		// launch go on to login, since this test never signs in.
		activity.onAppVersion(JsonUtils.fromJson("{code:'ok',result:'1.10'}", RspGetAppVersion.class));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(LoginOrRegisterActivity.class.getName(), next(activity));
	}
}
