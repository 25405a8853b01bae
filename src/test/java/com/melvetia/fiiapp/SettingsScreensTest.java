package com.melvetia.fiiapp;

import static com.melvetia.sync.StandIn.post;
import static com.melvetia.sync.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseHelper;
import com.melvetia.database.DatabaseManager;
import com.melvetia.sync.StandIn;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The settings screens against the server stand-in: targets, sleep, reminders, profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Unique per test through System.nanoTime, so server rows from other tests don't mix in.
	 */
	private String account;
	private String userId;
	/**
	 * Every controller built through open, in order, so tearDown can end each of them.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		account = "set" + System.nanoTime() + "@test";
		userId = StandIn.signIn(context, account);
		User user = new User();
		user.setId(userId);
		user.setUserName("Ann");
		user.setHeight("170");
		user.setWeight("60");
		user.setStepDistance("71.12"); // as the targets screen stores it
		new DatabaseManager(context).replaceUser(user);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		new DatabaseManager(context).close(); // the handle is static: the next test opens its own store
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Recorded before setup runs.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	private <T extends Activity> T open(Class<T> screen) {
		// The default intent just targets the screen itself, with no extras.
		return open(screen, new Intent(context, screen));
	}

	private JsonObject serverUser() throws Exception {
		return JsonUtils.fromJson(post(context, "user/login", "account", account, "password", "secret"), JsonObject.class)
				.getAsJsonObject("result");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void stepTargetIsSavedOnTheServerThenLocally() throws Exception {
		final TargetSettingsActivity activity = open(TargetSettingsActivity.class);
		type(activity, R.id.targetset_et_total, "8000");
		type(activity, R.id.targetset_et_step, "28");
		type(activity, R.id.targetset_et_calories, "2100");
		activity.findViewById(R.id.targetset_okbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// With nothing left unuploaded, the setting reached the server before the screen finished.
		assertNull(DatabaseManager.getUnuploadedSportSetting(userId));
		assertEquals("8000", DatabaseManager.getLatestSportSetting(new Date(), userId).getValue());
		assertEquals("2100", DatabaseManager.getLatestDietSetting(new Date(), userId).getValue());
		// After 28 is typed, the stored step distance still reads 71.12, the same form setUp
		// wrote.
		assertEquals("71.12", DatabaseManager.getUser(userId).getStepDistance());
		// The server lists hold the values as quoted JSON strings.
		assertTrue(post(context, "setting/sport/list", "account", account).contains("\"8000\""));
		assertTrue(post(context, "setting/diet/list", "account", account).contains("\"2100\""));
	}

	@Test
	public void sleepWindowIsSavedOnTheServerThenLocally() throws Exception {
		final SleepTimeSettingActivity activity = open(SleepTimeSettingActivity.class);
		TimePicker start = (TimePicker) activity.findViewById(R.id.sleeptime_startpicker);
		start.setCurrentHour(22);
		start.setCurrentMinute(30);
		TimePicker end = (TimePicker) activity.findViewById(R.id.sleeptime_endpicker);
		end.setCurrentHour(6);
		end.setCurrentMinute(15);
		activity.findViewById(R.id.sleeptime_okbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// Times are stored as minutes after midnight: 22:30 gives 22 × 60 + 30 = 1350, and 6:15
		// gives 6 × 60 + 15 = 375.
		assertEquals(1350, DatabaseManager.getLatestSleepSetting(new Date(), userId).getStartTime());
		assertEquals(375, DatabaseManager.getLatestSleepSetting(new Date(), userId).getEndTime());
		assertTrue(post(context, "setting/sleep/list", "account", account).contains("\"1350\""));

		// an edit of the stored setting carries today's date as its last update
		ContentValues old = new ContentValues();
		// Backdates the stored setting to an older day.
		old.put("last_updated_time", "2024-01-01");
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// With null where-clause arguments, the update reaches every row of sleep_setting.
		db.update("sleep_setting", old, null, null);
		db.close();
		// A second screen opens on the backdated setting, and OK is clicked with nothing changed.
		final SleepTimeSettingActivity again = open(SleepTimeSettingActivity.class);
		again.findViewById(R.id.sleeptime_okbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		// The resave carries today as lastUpdateTime on the server and in the local row.
		assertTrue(post(context, "setting/sleep/list", "account", account)
				.contains("\"lastUpdateTime\":\"" + HexUtils.formatDate(new Date(), "yyyy-MM-dd") + "\""));
		assertEquals(HexUtils.formatDate(new Date(), "yyyy-MM-dd"), HexUtils.formatDate(
				DatabaseManager.getLatestSleepSetting(new Date(), userId).getLastUpdateTime(), "yyyy-MM-dd"));
	}

	@Test
	public void remindSwitchesAndNewSedentaryReminderAreSaved() {
		RemindSetActivity remind = open(RemindSetActivity.class);
		((CheckBox) remind.findViewById(R.id.remindset_sms)).setChecked(false);
		// Unchecking the SMS box stores "1" under smsset; the incoming-call key was not touched
		// and stays absent.
		assertEquals("1", PrefUtils.getString(context, "smsset"));
		assertNull(PrefUtils.getString(context, "incomingset"));
		remind.findViewById(R.id.remindset_sportremind).performClick();
		// The intent the remind screen started is passed to open, so the reminder screen gets the
		// same extras.
		Intent next = shadowOf(remind).getNextStartedActivity();
		assertEquals(SportRemindActivity.class.getName(), next.getComponent().getClassName());

		SportRemindActivity activity = open(SportRemindActivity.class, next);
		activity.findViewById(R.id.titleRightdiet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sunday).performClick();
		ShadowDialog.getLatestDialog().cancel(); // the days of a cancelled dialog are dropped
		activity.findViewById(R.id.titleRightdiet).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A fresh dialog; in it Monday and Friday are picked and the start hour is set to 10.
		dialog.findViewById(R.id.btn_monday).performClick();
		dialog.findViewById(R.id.btn_friday).performClick();
		((TimePicker) dialog.findViewById(R.id.time_dialog_start)).setCurrentHour(10);
		dialog.findViewById(R.id.time_dialog_ok).performClick();
		// Checked straight after the click with no waiting, so the reminder must be stored by the
		// time the click returns.
		activity.findViewById(R.id.sportremind_okbtn).performClick();

		List<SportRemindItem> items = DatabaseManager.getSportRemindItems(userId);
		assertEquals(1, items.size());
		assertEquals(10, items.get(0).getStartHour());
		// The spacing was never set by the test, so 15 is the screen's own value.
		assertEquals(15, items.get(0).getSpacing());
		// The days may be stored in either order; Sunday, picked only in the cancelled dialog,
		// must not appear.
		assertTrue(items.get(0).getRepeat().matches("1,5|5,1"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nicknameReachesTheServer() throws Exception {
		final ModifyUserInfoActivity activity = open(ModifyUserInfoActivity.class,
				new Intent(context, ModifyUserInfoActivity.class).putExtra("intent_nick", "Ann"));
		// The trailing space shows how each side treats it: the local name is stored trimmed as
		// "Bea", while the server keeps "Bea ".
		type(activity, R.id.modify_et_nick, "Bea ");
		activity.findViewById(R.id.modify_btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("Bea", DatabaseManager.getUser(userId).getUserName());
		assertEquals("Bea ", serverUser().get("userName").getAsString());
	}

	@Test
	public void weightFromTheWheelGoesInTheWeightSlot() throws Exception {
		UpdatePersonalInfoActivity activity = open(UpdatePersonalInfoActivity.class);
		// Opens the weight wheel, whose popup the screen exposes as weightPopup.
		activity.findViewById(R.id.update_rel_weight).performClick();
		View popup = activity.weightPopup.getContentView();
		((NumberPicker) popup.findViewById(R.id.pop_wheel)).setValue(150); // lb, "unit" empty
		long now = SystemClock.uptimeMillis();
		// A down-up tap at (1, 1) on the popup's content, after which the new weight is awaited.
		popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 150 on the wheel, with no unit stored, ends as "68.0" in both the local row and
				// the server copy.
				return "68.0".equals(DatabaseManager.getUser(userId).getWeight());
			}
		});
		assertEquals("68.0", serverUser().get("weight").getAsString());
		// The height slot on the server keeps the 170 from setUp.
		assertEquals("170", serverUser().get("height").getAsString());

		// metric, and no height stored: the height wheel opens at its default
		PrefUtils.putString(context, "unit", "1");
		User user = DatabaseManager.getUser(userId);
		user.setHeight("");
		new DatabaseManager(context).replaceUser(user);
		// No assertion follows: the test needs only this click to complete without throwing.
		open(UpdatePersonalInfoActivity.class).findViewById(R.id.update_rel_height).performClick();
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndMatchingNewOnes() throws Exception {
		final ChangePwdActivity activity = open(ChangePwdActivity.class);
		type(activity, R.id.changepwd_old, "secret");
		type(activity, R.id.changepwd_new, "n3w");
		type(activity, R.id.changepwd_confirm, "other");
		activity.findViewById(R.id.changepwd_okbtn).performClick();
		// The mismatch toast is checked without waiting, so it is raised during the click itself.
		assertEquals(context.getString(R.string.pwdnotsametxt), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.changepwd_confirm, "n3w");
		activity.findViewById(R.id.changepwd_okbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// The server now accepts the new password.
		assertTrue(post(context, "user/login", "account", account, "password", "n3w").contains("\"ok\""));
	}
}
