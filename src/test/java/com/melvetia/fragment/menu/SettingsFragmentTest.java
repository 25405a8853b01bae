package com.melvetia.fragment.menu;

import static com.melvetia.sync.StandIn.post;
import static com.melvetia.sync.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.event.DeviceEvent;
import com.melvetia.fiiapp.LoginOrRegisterActivity;
import com.melvetia.fiiapp.R;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The settings tab: profile header, unbinding a band, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private String account;
	private ActivityController<FragmentActivity> controller;
	private FragmentActivity host;
	private SettingsFragment fragment;
	private int deviceEvent;

	@Before
	public void setUp() throws Exception {
		account = "tab" + System.nanoTime() + "@test";
		User user = new User();
		user.setId(StandIn.signIn(context, account));
		user.setUserName("Ann");
		new DatabaseManager(context).replaceUser(user);
		PrefUtils.putString(context, "token", "t");
		PrefUtils.putString(context, "current_device_ID", "C0:FF:EE:00:00:01");
		PrefUtils.putString(context, "current_divice_type", "Aurora O2");
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = controller.get();
		fragment = SettingsFragment.newInstance(3);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(DeviceEvent event) {
		deviceEvent = event.getType();
	}

	@Test
	public void showsTheSignedInUser() {
		assertEquals("Ann", ((TextView) fragment.findView(R.id.settings_nicktxt)).getText().toString());
	}

	@Test
	public void croppedAvatarIsUploadedAsTheLogo() throws Exception {
		File photo = new File(context.getCacheDir(), "crop.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		fragment.onActivityResult(3022, Activity.RESULT_OK, new Intent().putExtra("PATH", photo.getPath()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseManager.getUser(PrefUtils.getString(context, "currentuserid")).getLogo() != null;
			}
		});
		assertTrue(post(context, "user/get", "account", account).contains(
				DatabaseManager.getUser(PrefUtils.getString(context, "currentuserid")).getLogo()));
	}

	@Test
	public void unbindingClearsTheDevicePrefs() throws Exception {
		post(context, "device/bind", "account", account, "sn", "C0:FF:EE:00:00:01");
		fragment.updateRemark(account, "C0:FF:EE:00:00:01");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PrefUtils.getString(context, "current_device_ID") == null;
			}
		});
		assertNull(PrefUtils.getString(context, "current_divice_type"));
		assertEquals(3, deviceEvent);
		assertFalse(post(context, "device/list", "account", account).contains("C0:FF:EE"));
	}

	@Test
	public void logoutClearsTheSessionAndOpensTheLogin() {
		fragment.findView(R.id.settings_logoffbtn).performClick();
		assertNull(PrefUtils.getString(context, "currentuserid"));
		assertNull(PrefUtils.getString(context, "token"));
		assertNull(PrefUtils.getString(context, "current_device_ID"));
		assertEquals(LoginOrRegisterActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.isFinishing());
	}
}
