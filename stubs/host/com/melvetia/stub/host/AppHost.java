/*
 * STAND-IN host: runs the app in Robolectric (no device here) from the manifest's launcher
 * activity, with the server stand-in and a band stand-in advertising to the app's scan (system
 * properties band.name and band.address, an O2 by default; "Oband", "Fiiband" or "T3" give those
 * bands) up, and lets a person drive it with typed lines on stdin:
 *   show | tap ID | type ID TEXT | back | wait [MS] | shot FILE.png | find | quit
 * (find: an Oband's find-phone button)
 * IDs are resource entry names, as "show" prints them; tap also takes a view's text, and clicks
 * the clickable view that holds it or its list row, as a finger would. Activities the app starts are opened on
 * top; finished ones are closed (singleTask activities are brought back); a gallery pick is
 * answered with a picture of the screen. Not a test: its name
 * keeps it out of `mvn test`; the README has the command.
 */
package com.melvetia.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvetia.fiiapp.R;
import com.melvetia.stub.band.ObandProtocol;
import com.melvetia.stub.band.SimulatedBand;
import com.melvetia.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<SimulatedBand> bands = new ArrayList<SimulatedBand>();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppHost.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		try {
			new StubServer(Uri.parse(app.getString(R.string.server_url)).getPort());
		} catch (BindException e) {
			System.out.println("a server stand-in already listens on " + app.getString(R.string.server_url) + ": using it");
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		bands.add(new SimulatedBand(System.getProperty("band.name", "Aurora O2"), System.getProperty("band.address", "C0:FF:EE:00:00:01")));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		open(launch.setClassName(app, launcher.activityInfo.name));
		System.out.println("commands: show | tap ID | type ID TEXT | back | wait [MS] | shot FILE.png | find | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String toast = null;
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] w = line.trim().split(" ", 3);
			String rest = line.trim().substring(w[0].length()).trim();
			try {
				if (w[0].equals("show")) {
					System.out.println("== " + top().getClass().getSimpleName() + (dialog() != null ? " + dialog" : ""));
					print(root(), "");
				} else if (w[0].equals("tap")) {
					tap(find(rest));
				} else if (w[0].equals("type")) {
					((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
				} else if (w[0].equals("back")) {
					if (dialog() != null) {
						dialog().cancel();
					} else {
						top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					}
				} else if (w[0].equals("find") && bands.get(0).protocol instanceof ObandProtocol) {
					System.out.println(((ObandProtocol) bands.get(0).protocol).findPhone() ? "the Oband calls the phone"
							: "the Oband has no link to the app");
				} else if (w[0].equals("wait")) {
					settle(w.length > 1 ? Integer.parseInt(w[1]) : 1000);
				} else if (w[0].equals("shot")) {
					shot(w[1]);
				} else if (!w[0].isEmpty()) {
					System.out.println("unknown command");
				}
			} catch (Exception e) {
				System.out.println("failed: " + e);
			}
			settle(500);
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("toast: " + toast);
			}
			if (stack.isEmpty()) {
				System.out.println("the app has closed");
				return;
			}
		}
	}

	/** Runs the main looper and the app's threads for ms of app time, following activity starts and finishes. */
	private void settle(int ms) throws Exception {
		for (int t = 0; t < ms; t += 20) {
			if (t % 500 == 0) {
				for (SimulatedBand band : bands) {
					band.advertise();
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				open(started);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					ActivityController<? extends Activity> done = stack.remove(i);
					if (i > 0) {
						try {
							shadowOf(stack.get(i - 1).get()).receiveResult(done.getIntent(),
									shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
						} catch (RuntimeException notForResult) {
							// started without a request code: no result goes back
						}
					}
					done.pause().stop().destroy();
					if (i == stack.size() && i > 0) {
						stack.get(i - 1).resume();
					}
				}
			}
		}
	}

	private void open(Intent intent) throws Exception {
		ComponentName name = intent.getComponent();
		if (name == null && Intent.ACTION_PICK.equals(intent.getAction())) {
			// the phone's gallery: the picture picked is the screen as it stands
			String picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png").getPath();
			shot(picture);
			shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
			return;
		}
		if (name == null) {
			System.out.println("outside the app: " + intent.getAction());
			return;
		}
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
		for (int i = 0; i < stack.size(); i++) {
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && stack.get(i).get().getComponentName().equals(name)) {
				while (stack.size() > i + 1) {
					stack.get(stack.size() - 1).get().finish();
					stack.remove(stack.size() - 1).pause().stop().destroy();
				}
				stack.get(i).newIntent(intent).resume();
				return;
			}
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name.getClassName());
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	private void shot(String file) throws Exception {
		View v = root();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** A showing popup menu first, then a dialog, then the top screen. */
	private View root() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			return popup.getContentView().getRootView();
		}
		return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private View find(String id) {
		View v = find(root(), id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + id);
		}
		return v;
	}

	/** Clicks the first clickable view from v up, or the list row that holds v; else v itself. */
	private static void tap(View v) {
		for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (at.isClickable()) {
				at.performClick();
				return;
			}
			if (at.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) at.getParent();
				int position = list.getPositionForView(at);
				list.performItemClick(at, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
	}

	private static View find(View v, String id) {
		if (v.isShown() && (v.getId() > 0 && id.equals(name(v))
				|| v instanceof TextView && id.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Shown views that have an id or a text, indented by depth. */
	private static void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		String id = v.getId() > 0 ? name(v) : null;
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		if (id != null || text != null && !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
					+ (text != null ? " \"" + text + "\"" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
