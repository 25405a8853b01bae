package com.melvetia.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.melvetia.bean.RspStringEntity;
import com.melvetia.database.DatabaseManager;
import com.melvetia.fiiapp.R;
import com.melvetia.network.ApiClient;
import com.melvetia.network.HttpUtils;
import com.melvetia.stub.server.StubServer;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: the server stand-in, in-process on the port of R.string.server_url; an account
 * registered and signed in; calls to the stand-in through the app's HttpUtils; a bounded wait.
 * As the base of a test: the app's database opened for each test and closed after (its handle
 * is static, shared by every DatabaseManager).
 */
public class StandIn {

	private static boolean started;

	protected final Context context = RuntimeEnvironment.getApplication();
	protected final DatabaseManager db = new DatabaseManager(context);

	@After
	public void close() {
		db.close();
	}

	/** Registers and signs in the account (prefs), returns its user id; syncs start afresh. */
	public static String signIn(Context context, String account) throws Exception {
		if (!started) {
			try {
				new StubServer(Uri.parse(context.getString(R.string.server_url)).getPort());
			} catch (BindException alreadyUp) {
				// started by a test in another sandbox
			}
			started = true;
		}
		String id = JsonUtils.fromJson(post(context, "user/register", "username", account,
				"password", "secret"), RspStringEntity.class).getResult();
		PrefUtils.putString(context, "currentaccount", account);
		PrefUtils.putString(context, "currentuserid", id);
		for (Class<?> sync : new Class<?>[] { DetailSync.class, FriendSync.class, SettingSync.class }) {
			Field instance = sync.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		return id;
	}

	public static String post(Context context, String path, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return HttpUtils.request(ApiClient.getUrl(context, path), params, "POST");
	}

	/** Idles the main looper until done (Volley and the upload threads are real threads). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** yyyy-MM-dd of the day n days before today. */
	public static String day(int n) {
		return HexUtils.formatDate(HexUtils.getDateDaysBefore(HexUtils.formatDate(new Date(), "yyyy-MM-dd"), n),
				"yyyy-MM-dd");
	}
}
