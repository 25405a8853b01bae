/*
 * Stores and reads a fitness app's local SQLite data: the user profile, friends, alarms, sport
 * reminders, sleep/sport/diet settings, hourly step records, sleep segments, diet records and
 * per-day statistics. Every method works through one static SQLiteDatabase handle that the
 * constructor opens, so an instance must be built before any static method is called, and close()
 * takes the handle away from all of them. Dates are written as "yyyy-MM-dd" text through HexUtils,
 * and range filters compare that text directly. Many tables carry an is_upload flag: 0 marks rows
 * still to send, 1 marks server data and rows that the mark...Uploaded methods have processed, and
 * the getUnuploaded queries read the 0 rows. Upsert-style methods first query for an existing row,
 * then choose between insert and update.
 */
package com.melvetia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.bean.DataStatistical;
import com.melvetia.bean.DietItem;
import com.melvetia.bean.DietSetting;
import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;
import com.melvetia.context.AppLog;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * <p/> 项目名称：Oband
 * <p/>
 * <p/> 方法描述：Oband的数据访问层
 * <p/>
 */
public final class DatabaseManager {

	/**
	 * Log tag used by the Log.e and AppLog.debug calls in this class.
	 */
	private static final String TAG = "ObandDBManager";

	/**
	 * Kept per instance only to build this instance's DatabaseHelper; no method here reads it
	 * again.
	 */
	private Context context = null;
	/**
	 * Each instance owns its own helper, but only the helper of the instance that found the static
	 * handle null supplies the open database.
	 */
	private DatabaseHelper dbHelper;

	private boolean opened = false;

	/**
	 * Shared by every instance and by all static methods. It is opened by the first constructor
	 * call and set back to null by close(). Until a new instance is constructed, static calls then
	 * hit a null handle: methods that catch Exception log the NullPointerException, and the others
	 * throw it to the caller.
	 */
	private static SQLiteDatabase database;

	/**
	 * The null check lets a constructor run after close() and open a fresh handle. While a handle
	 * is open, later constructions reuse it and their own helper opens nothing.
	 */
	public DatabaseManager(Context context) {

		this.context = context;
		dbHelper = new DatabaseHelper(this.context);

		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

		opened = true;
	}

	/**
	 * 关闭数据库
	 */
	public final void close() {
		// Closing is global, not per instance. Any other holder of a DatabaseManager, and every
		// static call, loses the database at the same moment because the shared field is nulled.
		opened = false;
		if (database != null)
			database.close();
		database = null;
	}

	/**
	 * 修改alarm_clock（闹钟）
	 * 
	 * @param alarmClockItem
	 */
	public static void updateAlarmClock(AlarmClockItem alarmClockItem) {
		// Matches the row by id and rewrites every column, including id itself with the same
		// value. An unknown id changes zero rows and raises no error. Any exception, whether from
		// a null item or a null handle, is logged and swallowed, so the caller gets no success
		// signal.
		try {
			ContentValues values = new ContentValues();
			values.put("id", alarmClockItem.getId());
			values.put("hour", alarmClockItem.getHour());
			values.put("min", alarmClockItem.getMin());
			values.put("isopen", alarmClockItem.getIsOpen());
			values.put("user_id", alarmClockItem.getUserId());
			values.put("repeat", alarmClockItem.getRepeat());

			// The number of rows changed, returned by update, is discarded. Callers cannot tell
			// whether the alarm existed.
			database.update("alarm_clock", values, "id = ?",
					new String[] { alarmClockItem.getId() });
			AppLog.debug(TAG, "updatealarmclockItem   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 修改sport_remind（运动提醒）
	 * 
	 * @param sportRemindItem
	 */
	public static void updateSportRemindItem(SportRemindItem sportRemindItem) {
		// Same pattern as the alarm update: all reminder columns are rewritten for the row whose
		// id matches, and failures only reach the log.
		try {
			ContentValues values = new ContentValues();
			values.put("id", sportRemindItem.getId());
			values.put("start_hour", sportRemindItem.getStartHour());
			values.put("start_min", sportRemindItem.getStartMin());
			values.put("end_hour", sportRemindItem.getEndHour());
			values.put("end_min", sportRemindItem.getEndMin());
			values.put("isopen", sportRemindItem.getIsOpen());
			values.put("spacing",
					sportRemindItem.getSpacing());
			values.put("user_id", sportRemindItem.getUserId());
			values.put("repeat", sportRemindItem.getRepeat());

			database.update("sport_remind", values,
					"id = ?",
					new String[] { sportRemindItem.getId() });
			AppLog.debug(TAG, "updatesportRemindItem   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 修改sleep_setting（睡眠参数设置表）
	 * 
	 * @param sleepSetting
	 */
	public static void updateSleepSetting(SleepSetting sleepSetting) {
		// The id is used only in the where clause and is not rewritten. Both stored dates go
		// through the "yyyy-MM-dd" pattern, so any time of day in setupTime or lastUpdateTime is
		// dropped.
		try {
			ContentValues values = new ContentValues();

			values.put("user_id", sleepSetting.getUserId());
			values.put("start_time", sleepSetting.getStartTime());
			values.put("end_time", sleepSetting.getEndTime());
			values.put("setup_time",
					HexUtils.formatDate(sleepSetting.getSetupTime(),
							"yyyy-MM-dd"));
			values.put("type", sleepSetting.getType());
			values.put("isopen", sleepSetting.getIsOpen());
			values.put("is_upload", sleepSetting.getIsUpload());
			values.put("last_updated_time",
					HexUtils.formatDate(sleepSetting.getLastUpdateTime(),
							"yyyy-MM-dd"));

			// The extra space in "id  = ?" does not matter to SQLite; the single bound argument
			// replaces the placeholder.
			database.update("sleep_setting", values,
					"id  = ?",
					new String[] { sleepSetting.getId() });

			AppLog.debug(TAG, "updatedietsSettings   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 修改sports_setting（运动参数设置表）
	 * 
	 * @param sportSetting
	 */
	public static void updateSportSetting(SportSetting sportSetting) {
		// Writes only user_id, value, setup_time, type and is_upload. Columns such as created_time
		// and last_updated_time keep their stored values.
		try {
			ContentValues values = new ContentValues();

			values.put("user_id", sportSetting.getUserId());
			values.put("value", sportSetting.getValue());

			values.put("setup_time",
					HexUtils.formatDate(sportSetting.getSetupTime(),
							"yyyy-MM-dd"));
			values.put("type", sportSetting.getType());
			values.put("is_upload", sportSetting.getIsUpload());

			// Rows are selected by the setting's id. A null id would bind null, and "id = null"
			// matches nothing in SQL.
			database.update(
					"sports_setting",
					values,
					"id = ? ",
					new String[] { sportSetting.getId() });

			AppLog.debug(TAG, "updatesportsSettings   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 修改diet_setting（饮食参数设置表）
	 * 
	 * @param dietSetting
	 */
	public static void updateDietSetting(DietSetting dietSetting) {
		// Mirrors the sport setting update for diet_setting: five columns are rewritten and the
		// row is found by id.
		try {
			ContentValues values = new ContentValues();

			values.put("user_id", dietSetting.getUserId());
			values.put("value", dietSetting.getValue());
			values.put("setup_time",
					HexUtils.formatDate(dietSetting.getSetupTime(),
							"yyyy-MM-dd"));
			values.put("type", dietSetting.getType());

			values.put("is_upload", dietSetting.getIsUpload());

			database.update("diet_setting", values,
					"id  = ?",
					new String[] { dietSetting.getId() });

			AppLog.debug(TAG, "updatedietsSettings   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 增加friends（好友信息）
	 * 
	 * @param friendInfo
	 */
	public static void addFriend(FriendInfo friendInfo) {

		// Inserts with the id the caller supplies, so the caller is responsible for key
		// uniqueness. SQLiteDatabase.insert reports constraint failures by returning -1 rather
		// than throwing, and that return value is ignored here.
		try {
			ContentValues values = new ContentValues();
			values.put("id", friendInfo.getId());
			values.put("fgroup", friendInfo.getFriendGroup());
			values.put("name", friendInfo.getFriendName());
			values.put("email", friendInfo.getFriendEmail());
			values.put("mobile", friendInfo.getFriendMobile());
			values.put("sex", friendInfo.getFriendSex());
			values.put("weight", friendInfo.getFriendWeight());
			values.put("height", friendInfo.getFriendHeight());
			values.put("agerange", friendInfo.getFriendAgeRange());
			values.put("logo", friendInfo.getFriendLogo());
			values.put("user_id", friendInfo.getUserId());
			values.put("totalstep", friendInfo.getTotalStep());
			values.put("maxstep", friendInfo.getMaxStep());
			values.put("maxstep_date", friendInfo.getMaxStepDate());
			values.put("maxstep_date", friendInfo.getMaxStepDate());
			values.put("my_user_id", friendInfo.getMyUserId());
			// A failed insert leaves no trace apart from the platform's own logging.
			database.insert("friends", null, values);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 */
	public static void updateUser(final User user) {
		// Rewrites the whole user row found by id, including the is_upload flag taken from
		// isUpload(). Only SQLException is caught, so a null user or a null database handle throws
		// to the caller.
		try {
			ContentValues values = new ContentValues();
			values.put("id", user.getId());
			values.put("user_id", user.getUserId());
			values.put("name", user.getUserName());
			values.put("password", user.getPassword());
			values.put("mobile", user.getMobile());
			values.put("email", user.getEmail());
			values.put("agerange", user.getAgeRange());
			values.put("weight", user.getWeight());
			values.put("height", user.getHeight());
			values.put("sex", user.getSex());
			values.put("logo", user.getLogo());
			values.put("stepdistance", user.getStepDistance());
			values.put("status", user.getStatus());
			values.put("level", user.getLevel());
			values.put("device_id", user.getDeviceId());
			values.put("token", user.getToken());
			values.put("remark", user.getRemark());
			values.put("create_user", user.getCreateUser());
			values.put("create_time", user.getCreateTime());
			values.put("last_update_user", user.getLastUpdateUser());
			values.put("last_update_time", user.getLastUpdateTime());
			values.put("is_upload", user.isUpload());
			database.update("user", values, "id = ?", new String[] { user.getId() });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 * @param id 用户id
	 * @return
	 */
	public static User getUser(final String id) {
		// Looks up one user by the table's id column. It returns null when no row matches, and it
		// builds the User from the first matching row only.
		Cursor cursor = null;
		User user = null;
		try {
			// is_upload is not among the selected columns, so the returned User's upload flag is
			// never filled from the table.
			String[] columns = { "id", "user_id", "name", "password", "mobile",
					"email", "agerange", "weight", "height", "sex", "logo",
					"stepdistance", "status", "level", "device_id", "token",
					"remark", "create_user", "create_time", "last_update_user",
					"last_update_time" };
			cursor = database.query("user", columns, "id = ?",
					new String[] { id }, null, null, null);
			// moveToFirst returns false on an empty result. That is the only path to the explicit
			// null below.
			if (cursor.moveToFirst()) {
				user = new User();
				String rowId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
				String userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
				String mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
				String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
				String ageRange = cursor.getString(cursor.getColumnIndexOrThrow("agerange"));
				String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
				String height = cursor.getString(cursor.getColumnIndexOrThrow("height"));
				String sex = cursor.getString(cursor.getColumnIndexOrThrow("sex"));
				String logo = cursor.getString(cursor.getColumnIndexOrThrow("logo"));
				String stepDistance = cursor.getString(cursor.getColumnIndexOrThrow("stepdistance"));
				String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
				String level = cursor.getString(cursor.getColumnIndexOrThrow("level"));
				String deviceId = cursor.getString(cursor.getColumnIndexOrThrow("device_id"));
				String token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
				String remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
				String createUser = cursor.getString(cursor.getColumnIndexOrThrow("create_user"));
				String createTime = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
				String lastUpdateUser = cursor.getString(cursor.getColumnIndexOrThrow("last_update_user"));
				String lastUpdateTime = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
				user.setId(rowId);
				user.setUserId(userId);
				user.setUserName(name);
				AppLog.debug(TAG, "name======" + name);
				user.setPassword(password);
				user.setMobile(mobile);
				user.setEmail(email);
				user.setAgeRange(ageRange);
				user.setWeight(weight);
				user.setHeight(height);
				user.setSex(sex);
				user.setLogo(logo);
				user.setStepDistance(stepDistance);
				user.setStatus(status);
				user.setLevel(level);
				user.setDeviceId(deviceId);
				user.setToken(token);
				user.setRemark(remark);
				user.setCreateUser(createUser);
				user.setCreateTime(createTime);
				user.setLastUpdateUser(lastUpdateUser);
				user.setLastUpdateTime(lastUpdateTime);
			} else {
				user = null;
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			// The finally block closes the cursor on every path, including when
			// getColumnIndexOrThrow throws IllegalArgumentException.
			if (cursor != null)
				cursor.close();
		}
		return user;
	}

	/**
	 * 更新或插入用户信息
	 * 
	 * @param user
	 */
	public final void replaceUser(final User user) {
		// Implements replace as delete-then-insert, with each step in its own try block. A failed
		// delete does not stop the insert. No transaction spans the two steps, so a failure in the
		// insert after a successful delete leaves the user without any row.
		try {
			database.delete("user", "id = ?", new String[] { user.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppLog.debug(TAG, "user.getusername=====" + user.getUserName());
			// Writes the same columns as updateUser except is_upload, which is not set on the
			// inserted row.
			ContentValues values = new ContentValues();
			values.put("id", user.getId());
			values.put("user_id", user.getUserId());
			values.put("name", user.getUserName());
			values.put("password", user.getPassword());
			values.put("mobile", user.getMobile());
			values.put("email", user.getEmail());
			values.put("agerange", user.getAgeRange());
			values.put("weight", user.getWeight());
			values.put("height", user.getHeight());
			values.put("sex", user.getSex());
			values.put("logo", user.getLogo());
			values.put("stepdistance", user.getStepDistance());
			values.put("status", user.getStatus());
			values.put("level", user.getLevel());
			values.put("device_id", user.getDeviceId());
			values.put("token", user.getToken());
			values.put("remark", user.getRemark());
			values.put("create_user", user.getCreateUser());
			values.put("create_time", user.getCreateTime());
			values.put("last_update_user", user.getLastUpdateUser());
			values.put("last_update_time", user.getLastUpdateTime());
			database.insert("user", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询我的朋友列表
	 * 
	 * @param user_id
	 * @return
	 */
	public static List<FriendInfo> getFriendsByMyUserId(final String user_id) {
		// Returns the friend rows whose my_user_id equals the argument. The result is an empty
		// list when there are none. It is null only if IllegalArgumentException is thrown before
		// the list is created; other exceptions reach the caller.
		Cursor cursor = null;
		List<FriendInfo> list = null;
		try {
			// The fifteen selected columns are exactly the ones readFriend reads. Removing one
			// makes readFriend throw IllegalArgumentException, which the catch here turns into a
			// partly filled or null result.
			cursor = database.query("friends", new String[] { "id", "fgroup",
					"name", "email", "mobile", "sex", "weight", "height",
					"agerange", "logo", "user_id", "totalstep", "maxstep",
					"maxstep_date", "my_user_id" }, "my_user_id = ?  ",
					new String[] { user_id }, null, null, null);
			list = new ArrayList<FriendInfo>();
			// A fresh cursor sits before the first row, so moveToNext visits each row exactly
			// once.
			while (cursor.moveToNext()) {
				list.add(readFriend(cursor));
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			// close() gets its own try so that an error while closing cannot escape from the
			// finally block.
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return list;
	}

	/**
	 * 查询所有的朋友列表
	 * 
	 * @return
	 */
	public static List<FriendInfo> getAllFriends() {
		// Same read as the per-owner query but with no where clause, so friends of every local
		// user are returned together.
		Cursor cursor = null;
		List<FriendInfo> list = null;
		try {
			cursor = database.query("friends", new String[] { "id", "fgroup",
					"name", "email", "mobile", "sex", "weight", "height",
					"agerange", "logo", "user_id", "totalstep", "maxstep",
					"maxstep_date", "my_user_id" }, null, null, null, null,
					null);
			list = new ArrayList<FriendInfo>();
			while (cursor.moveToNext()) {
				list.add(readFriend(cursor));
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return list;
	}

	/**
	 * 从游标当前行读取好友信息
	 */
	private static FriendInfo readFriend(Cursor cursor) {
		// Copies the cursor's current row into a FriendInfo by column name, so column order in the
		// query does not matter. The caller positions the cursor, and this method never moves it.
		FriendInfo item = new FriendInfo();
		item.setId(cursor.getString(cursor
				.getColumnIndexOrThrow("id")));
		item.setFriendGroup(cursor.getString(cursor
				.getColumnIndexOrThrow("fgroup")));
		item.setFriendAgeRange(cursor.getString(cursor
				.getColumnIndexOrThrow("agerange")));
		item.setFriendEmail(cursor.getString(cursor
				.getColumnIndexOrThrow("email")));
		item.setFriendHeight(cursor.getString(cursor
				.getColumnIndexOrThrow("height")));
		item.setFriendLogo(cursor.getString(cursor
				.getColumnIndexOrThrow("logo")));
		item.setUserId(cursor.getString(cursor
				.getColumnIndexOrThrow("user_id")));
		item.setFriendMobile(cursor.getString(cursor
				.getColumnIndexOrThrow("mobile")));
		item.setFriendName(cursor.getString(cursor
				.getColumnIndexOrThrow("name")));
		item.setFriendSex(cursor.getString(cursor
				.getColumnIndexOrThrow("sex")));
		item.setFriendWeight(cursor.getString(cursor
				.getColumnIndexOrThrow("weight")));
		item.setMaxStep(cursor.getString(cursor
				.getColumnIndexOrThrow("maxstep")));
		item.setMaxStepDate(cursor.getString(cursor
				.getColumnIndexOrThrow("maxstep_date")));
		item.setTotalStep(cursor.getString(cursor
				.getColumnIndexOrThrow("totalstep")));
		item.setMyUserId(cursor.getString(cursor
				.getColumnIndexOrThrow("my_user_id")));
		return item;
	}

	/**
	 * 删除所有的好友表
	 */
	public static void deleteAllFriends() {
		// A null where clause deletes every friend row for every user.
		try {

			database.delete("friends", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 模糊查询好友列表
	 * 
	 * @param keyword
	 * @param type 0按邮箱查询，否则按手机号查询
	 */
	public static List<FriendInfo> searchFriends(String keyword,
												 final int type) {

		// Wraps the keyword in % on both sides, so any name, or any email or mobile, containing
		// the keyword matches. For example, keyword "ann" with type 0 becomes "%ann%" against name
		// and email. % and _ typed by the user act as LIKE wildcards. Results are not limited to
		// one owner.
		List<FriendInfo> list = null;
		// The column name is spliced into the SQL, but it can only be one of two literals. Type 0
		// picks email and every other value picks mobile, while the keyword itself is always a
		// bound argument.
		String column = type == 0 ? "email" : "mobile";
		Cursor cursor = null;
		try {

			cursor = database.query(
					"friends",
					new String[] { "id", "fgroup",
							"name", "email",
							"mobile", "sex",
							"weight", "height",
							"agerange", "logo",
							"user_id", "totalstep",
							"maxstep", "maxstep_date",
							"my_user_id" }, "name like ? or  " + column + " like ?  ",
					new String[] { "%" + keyword + "%",
							"%" + keyword + "%" }, null, null, null);
			list = new ArrayList<FriendInfo>();
			while (cursor.moveToNext()) {
				list.add(readFriend(cursor));
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return list;

	}

	/**
	 * 根据用户id获取本地最近睡眠参数设置
	 * 
	 * @return
	 */
	public static SleepSetting getLatestSleepSetting(Date date, String userId) {
		// Returns the sleep setting in force on the given day for the user: the row with the
		// newest setup_time that is not later than that day.
		Cursor cursor = null;
		try {
			// "<=" on text works as a date comparison because "yyyy-MM-dd" is fixed-width and
			// zero-padded. Character order therefore equals time order, and a setting made on the
			// queried day itself is included.
			cursor = database.query(
					"sleep_setting",
					new String[] { "id", "user_id",
							"start_time", "end_time",
							"setup_time", "type",
							"created_time",
							"last_updated_time",
							"isopen", }, "setup_time <=? and  user_id  = ? ",
					new String[] {HexUtils.formatDate(date, "yyyy-MM-dd") , userId },
					null,
					null,
					"setup_time   desc" // 升序asc,降序desc
					);
			List<SleepSetting> array = new ArrayList<SleepSetting>();

			// All matching rows are built even though only the first is returned. The descending
			// sort on setup_time puts the newest one first.
			while (cursor.moveToNext()) {
				SleepSetting item = new SleepSetting();
				int index = cursor.getColumnIndexOrThrow("id");
				item.setId(cursor.getString(index));

				item.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
				item.setStartTime(cursor.getInt(cursor
						.getColumnIndexOrThrow("start_time")));
				item.setEndTime(cursor.getInt(cursor
						.getColumnIndexOrThrow("end_time")));
				item.setSetupTime(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("setup_time")),
						"yyyy-MM-dd"));
				item.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
				item.setCreateTime(HexUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("created_time")),
						"yyyy-MM-dd"));
				item.setLastUpdateTime(HexUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));
				item.setIsOpen(cursor.getInt(cursor.getColumnIndexOrThrow("isopen")));

				array.add(item);
			}

			 //根据用户id获取到最新配置表长度大于0;
			// 长度等于1;直接取第一条数据
			if (array.size() > 0) {
				// When two settings share the same setup_time day, SQLite gives no fixed order
				// between them, so either may be returned.
				return  array.get(0);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// Reached when no setting exists on or before the day, or after a missing column has
		// thrown IllegalArgumentException.
		return null;
	}

	/**
	 * 根据用户id获取本地最近运动参数设置
	 * 
	 * @return
	 */
	public static SportSetting getLatestSportSetting(Date date, String userId) {
		// Same lookup as the sleep version for sports_setting. Here only the first row is read,
		// via if rather than while, which is all the return uses.
		Cursor cursor = null;
		try {
			cursor = database.query(
					"sports_setting",
					new String[] { "id", "user_id",
							"value",
							"setup_time",
							"type",
							"created_time",
							"last_updated_time", },
					"setup_time <= ? and user_id = ? ",
					new String[] { HexUtils
							.formatDate(date, "yyyy-MM-dd") , userId },
					null,
					null,
					"setup_time desc" // 升序asc,降序desc
					);
			List<SportSetting> array = new ArrayList<SportSetting>();

			if (cursor.moveToNext()) {
				SportSetting item = new SportSetting();
				int index = cursor.getColumnIndexOrThrow("id");
				item.setId(cursor.getString(index));
				item.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow("user_id")));
				item.setValue(cursor.getString(cursor.getColumnIndexOrThrow("value")));
				item.setSetupTime(HexUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("setup_time")),
						"yyyy-MM-dd"));
				item.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
				item.setCreateTime(HexUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("created_time")),
						"yyyy-MM-dd"));
				item.setLastUpdateTime(HexUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));

				array.add(item);
			}

			// 根据用户id获取到最新配置表长度大于0;
			// 长度等于1;直接取第一条数据
			if (array.size() > 0) {
				return array.get(0);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return null;
	}

	/**
	 * 根据用户id获取本地最近饮食参数设置
	 * 
	 * @return
	 */
	public static DietSetting getLatestDietSetting(Date date, String userId) {
		// Diet counterpart of the latest-setting lookup: the newest setup_time not after the given
		// day, with the first row only.
		Cursor cursor = null;
		try {
			cursor = database.query(
					"diet_setting",
					new String[] { "id", "user_id",
							"value",
							"setup_time",
							"type", "created_time",
							"last_updated_time" } , "setup_time <=? and user_id = ?",
					new String[] { HexUtils
							.formatDate(date, "yyyy-MM-dd"), userId },
					null,
					null,
					"setup_time  desc" // 升序asc,降序desc
					);
			List<DietSetting> array = new ArrayList<DietSetting>();

			if (cursor.moveToNext()) {
				DietSetting item = new DietSetting();
				int index = cursor.getColumnIndexOrThrow("id");
				item.setId(cursor.getString(index));

				item.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow("user_id")));
				item.setValue(cursor.getString(cursor.getColumnIndexOrThrow("value")));
				item.setSetupTime(HexUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("setup_time")),
						"yyyy-MM-dd"));
				item.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
				item.setCreateTime(HexUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("created_time")),
						"yyyy-MM-dd"));
				item.setLastUpdateTime(HexUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));

				array.add(item);
			}

			// 根据用户id获取到最新配置表长度大于0;
			// 长度等于1;直接取第一条数据
			if (array.size() > 0) {
				return array.get(0);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return null;
	}

	/**
	 * 增加统计信息表
	 * 
	 * @param dataStatistical
	 */
	public static void addDataStatistical(DataStatistical dataStatistical) {
		// Always inserts a new row without looking for an existing one. The upsert methods call
		// getDataStatistic first so that each user and day normally ends up with a single row.
		// Failures are logged and swallowed.
		try {
			ContentValues values = new ContentValues();
			values.put("item_date",
					HexUtils.formatDate(dataStatistical.getItemDate(),
							"yyyy-MM-dd"));
			values.put("sport", dataStatistical.getSport()); // 运动
			values.put("sleep", dataStatistical.getSleep()); // 休眠
			values.put("diet", dataStatistical.getDiet()); // 饮食
			values.put("depth", dataStatistical.getDepth()); // 睡眠深度
			values.put("calorie", dataStatistical.getCalorie());
			values.put("user_id", dataStatistical.getUserId());
			values.put("step_distance", dataStatistical.getStepDistance()); // 步长
			database.insert("data_statistical", null, values);

		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	/**
	 * 获取统计信息表
	 * 
	 * @param userId
	 */
	public static List<DataStatistical> getDataStatistics(Date start, Date end, String userId) {
		// Returns the user's statistics rows with item_date between start and end inclusive,
		// sorted by item_date ascending. Passing the same day as start and end returns just that
		// day. Without a matching row the list is empty rather than null.
		List<DataStatistical> list = null;
		Cursor cursor = null;
		// Debug output of the two formatted bounds, which shows exactly which text strings the
		// range comparison uses.
		AppLog.debug(TAG, "==============00000====="
				+ HexUtils.formatDate(start, "yyyy-MM-dd"));
		AppLog.debug(TAG, "==============00000====="
				+ HexUtils.formatDate(end, "yyyy-MM-dd"));

		try {
			list = new ArrayList<DataStatistical>();
			cursor = database
					.query("data_statistical",
							new String[] { "item_date", "sport",
									"sleep", "diet",
									"depth", "calorie",
									"user_id", "step_distance" }, "item_date  >= ? and item_date <= ? and user_id = ?",
							new String[] {
									HexUtils.formatDate(start, "yyyy-MM-dd"),
									HexUtils.formatDate(end, "yyyy-MM-dd"), userId }, null, null,
							"item_date");
			while (cursor.moveToNext()) {
				DataStatistical item = new DataStatistical();
				item.setItemDate(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
				item.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow("user_id")));
				item.setSport(cursor.getInt(cursor
						.getColumnIndexOrThrow("sport")));
				item.setSleep(cursor.getInt(cursor
						.getColumnIndexOrThrow("sleep")));
				item.setDiet(cursor.getInt(cursor
						.getColumnIndexOrThrow("diet")));
				item.setDepth(cursor.getInt(cursor
						.getColumnIndexOrThrow("depth")));
				item.setCalorie(cursor.getInt(cursor
						.getColumnIndexOrThrow("calorie")));
				item.setStepDistance(cursor.getString(cursor
						.getColumnIndexOrThrow("step_distance")));
				list.add(item);
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * 删除统计信息表
	 * 
	 * @param userId
	 */
	public static void deleteDataStatistics(String userId) {
		// Removes every statistics row of the user, across all days.
		try {

			database.delete("data_statistical", "user_id = ? ",
					new String[] { userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据日期和用户id获取统计信息
	 * 
	 * @return
	 */
	public static DataStatistical getDataStatistic(Date date, String userId) {
		// Returns the first statistics row for that user and day, or null when there is none. The
		// upsert methods rely on this null to choose between insert and update. step_distance is
		// not selected, so it is not filled in.
		Cursor cursor = null;
		DataStatistical item = null;
		try {
			cursor = database.query(
					"data_statistical",
					new String[] { "item_date", "sport",
							"sleep", "diet",
							"depth", "calorie",
							"user_id" }, "item_date  = ? and user_id = ?", new String[] {
							HexUtils
							.formatDate(date, "yyyy-MM-dd"), userId }, null, null, null);
			if (cursor.moveToFirst()) {
				item = new DataStatistical();
				item.setItemDate(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
				item.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow("user_id")));
				item.setSport(cursor.getInt(cursor
						.getColumnIndexOrThrow("sport")));
				item.setSleep(cursor.getInt(cursor
						.getColumnIndexOrThrow("sleep")));
				item.setDiet(cursor.getInt(cursor
						.getColumnIndexOrThrow("diet")));
				item.setDepth(cursor.getInt(cursor
						.getColumnIndexOrThrow("depth")));
				item.setCalorie(cursor.getInt(cursor
						.getColumnIndexOrThrow("calorie")));
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	/**
	 * 获取数据统计表的运动值
	 * 
	 * @param date
	 * @param userId
	 * @return
	 */
	public static int getSportValue(Date date, String userId) {
		// The while loop overwrites result for each matching row, so with several rows for one day
		// the last one read wins. It stays 0 when no row matches.
		int result = 0;
		Cursor cursor = database.rawQuery("select sport from data_statistical where item_date = ? and user_id=?",
				new String[] { HexUtils.formatDate(date, "yyyy-MM-dd"), userId });
		while (cursor != null && cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 增加闹钟信息
	 * 
	 * @param alarmClockItem
	 */
	public static void addAlarmClock(AlarmClockItem alarmClockItem) {
		try {
			ContentValues values = new ContentValues();
			values.put("id", UUID.randomUUID().toString());
			values.put("hour", alarmClockItem.getHour());
			values.put("min", alarmClockItem.getMin());
			values.put("isopen", alarmClockItem.getIsOpen());
			values.put("user_id", alarmClockItem.getUserId());
			values.put("repeat", alarmClockItem.getRepeat());

			database.insert("alarm_clock", null, values);
			AppLog.debug(TAG, "addalarmclockItem   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 删除alarm_clock（闹钟表）
	 * 
	 * @param
	 */
	public static void deleteAlarmClock(AlarmClockItem alarmClockItem) {
		try {

			database.delete("alarm_clock",
					"id = ?",
					new String[] { alarmClockItem.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加运动提醒
	 * 
	 * @param sportRemindItem
	 */
	public static void addSportRemindItem( SportRemindItem sportRemindItem) {
		try {
			ContentValues values = new ContentValues();
			values.put("id", UUID.randomUUID().toString());
			values.put("start_hour", sportRemindItem.getStartHour());
			values.put("start_min", sportRemindItem.getStartMin());
			values.put("end_hour", sportRemindItem.getEndHour());
			values.put("end_min", sportRemindItem.getEndMin());
			values.put("isopen", sportRemindItem.getIsOpen());
			values.put("spacing",
					sportRemindItem.getSpacing());
			values.put("user_id", sportRemindItem.getUserId());
			values.put("repeat", sportRemindItem.getRepeat());

			database.insert("sport_remind", null, values);
			AppLog.debug(TAG, "addsportRemindItem   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 获取闹钟信息表
	 * 
	 * @param userId
	 * @return
	 */
	public static List<AlarmClockItem> getAlarmClocks(String userId) {
		Cursor cursor = database.query("alarm_clock", new String[] {
				"id", "hour", "min",
				"isopen", "user_id", "created_time",
				"last_updated_time", "repeat" },
				"user_id  = ? ", new String[] { userId }, null, null,
				null);
		List<AlarmClockItem> list = new ArrayList<AlarmClockItem>();
		while (cursor.moveToNext()) {
			AlarmClockItem item = new AlarmClockItem();
			item.setId(cursor.getString(cursor
					.getColumnIndexOrThrow("id")));
			item.setUserId(cursor.getString(cursor
					.getColumnIndexOrThrow("user_id")));
			item.setHour(cursor.getInt(cursor
					.getColumnIndexOrThrow("hour")));
			item.setMin(cursor.getInt(cursor
					.getColumnIndexOrThrow("min")));
			item.setIsOpen(cursor.getInt(cursor
					.getColumnIndexOrThrow("isopen")));
			item.setCreateTime(HexUtils.parseDate(cursor.getString(cursor
					.getColumnIndexOrThrow("created_time")),
					"yyyy-MM-dd"));
			item.setLastUpdateTime(HexUtils.parseDate(cursor.getString(cursor
					.getColumnIndexOrThrow("last_updated_time")),
					"yyyy-MM-dd"));
			item.setRepeat(cursor.getString(cursor
					.getColumnIndexOrThrow("repeat")));

			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取运动提醒信息表
	 * 
	 * @param userId
	 * @return
	 */
	public static List<SportRemindItem> getSportRemindItems(String userId) {
		Cursor cursor = database.query("sport_remind", new String[] {
				"id", "start_hour",
				"start_min", "end_hour",
				"end_min", "isopen",
				"spacing", "user_id",
				"repeat", "created_time",
				"last_updated_time" }, "user_id  = ? ",
				new String[] { userId }, null, null, null);
		List<SportRemindItem> list = new ArrayList<SportRemindItem>();
		while (cursor.moveToNext()) {
			SportRemindItem item = new SportRemindItem();
			item.setId(cursor.getString(cursor
					.getColumnIndexOrThrow("id")));
			item.setUserId(cursor.getString(cursor
					.getColumnIndexOrThrow("user_id")));
			item.setStartHour(cursor.getInt(cursor
					.getColumnIndexOrThrow("start_hour")));
			item.setStartMin(cursor.getInt(cursor
					.getColumnIndexOrThrow("start_min")));
			item.setEndHour(cursor.getInt(cursor
					.getColumnIndexOrThrow("end_hour")));
			item.setEndMin(cursor.getInt(cursor
					.getColumnIndexOrThrow("end_min")));
			item.setIsOpen(cursor.getInt(cursor
					.getColumnIndexOrThrow("isopen")));
			item.setSpacing(cursor.getInt(cursor
					.getColumnIndexOrThrow("spacing")));
			item.setRepeat(cursor.getString(cursor
					.getColumnIndexOrThrow("repeat")));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取运动记录表的总步数
	 * 
	 * @param userId
	 * @param date
	 * @return
	 */
	public static int getTotalStepCount(Date date, String userId) {
		// Sums step_count over all hourly step_item rows of the day. step_item stores the owner in
		// a column named user, not user_id. SUM produces one row, whose value replaces the initial
		// 0.
		int result = 0;
		Cursor cursor = database.rawQuery("select sum(step_count) from step_item where item_date = ? and user=?",
				new String[] { HexUtils.formatDate(date, "yyyy-MM-dd"), userId });

		while (cursor != null && cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 获取运动记录表的总热量
	 * 
	 * @param userId
	 * @param date
	 * @return
	 */
	public static int getTotalCalorie(Date date, String userId) {

		// The calorie total is read with getInt, so the returned sum is a whole number even when
		// stored calories have fractions.
		Cursor cursor = database.rawQuery("select sum(calorie) from step_item where item_date = ? and user=?",
				new String[] { HexUtils.formatDate(date, "yyyy-MM-dd"), userId });
		int result = 0;

		while (cursor != null && cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 获取饮食总卡路里
	 * 
	 * @param date
	 * @param user_id
	 * @return
	 */
	public static int getDietCalories(Date date, String user_id) {
		int result = 0;
		// Adds calories_count across all of the user's diet_item rows for that day. The date is
		// compared as "yyyy-MM-dd" text like everywhere else.
		Cursor cursor = database.rawQuery("select sum(calories_count) from diet_item where item_date=? and user=?",
				new String[] { HexUtils.formatDate(date, "yyyy-MM-dd"), user_id });

		while (cursor != null && cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 指定睡眠状态和时间范围内的睡眠时长
	 * 
	 * @param date
	 * @param user_id
	 * @param status
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static int getSleepMinutesByValueInRange(Date date, String user_id,
			int status, int startTime, int endTime) {

		// Totals the lengths of the day's sleep segments that have the given sleep_value and lie
		// wholly inside [startTime, endTime]. For example, segments 60–150 and 200–230 with range
		// 0–300 give 90 + 30 = 120. A segment 280–320 crosses the end bound and is excluded
		// entirely, not clipped.
		int result = 0;
		Cursor cursor = database.rawQuery("select sum(end_mins-start_mins) from sleep_item where item_date=? and user=? and sleep_value=? and start_mins>=? and end_mins<=?", new String[]{HexUtils.formatDate(date, "yyyy-MM-dd"), user_id, status + "", startTime + "", endTime + ""});
		while (cursor != null && cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 总睡眠时间
	 * 
	 * @param date
	 * @param user_id
	 * @return
	 */
	public static int getSleepMinutes(Date date, String user_id) {
		// Total of end_mins − start_mins over every sleep segment of the day, whatever its
		// sleep_value.
		int result = 0;
		Cursor cursor = database.rawQuery("select sum(end_mins-start_mins) " +
				"from sleep_item where item_date=? and user=?", new String[]{HexUtils.formatDate(date, "yyyy-MM-dd"), user_id});
		while (cursor != null && cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 获取晚上到早上的睡眠时间
	 * 
	 * @return
	 */
	public static int getNightSleepMinutes(Date date, String user_id,
			int start_time, int end_time) {

		// The window used is minute 720 to minute 1440 of the day, that is noon to midnight. Only
		// segments that start at or after 720 and end by 1440 are counted, each with its full
		// length.
		int result = 0;
		start_time = 12 * 60;
		end_time = 24 * 60;
		Cursor cursor = database.rawQuery("select sum(end_mins-start_mins) " +
				"from sleep_item " +
				"where item_date=? and user=? and start_mins >=? and end_mins <= ?",
				new String[] { HexUtils.formatDate(date, "yyyy-MM-dd"), user_id,
						start_time + "", end_time + "" });

		while (cursor != null && cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 增加饮食设置表（diet_setting表）
	 * 
	 * @param
	 */
	public static void addDietSetting( DietSetting dietSetting) {
		// Keeps the caller's id when present and otherwise generates a random UUID. created_time
		// and last_updated_time are not written, so the getters for those fields read whatever the
		// table holds by default.
		try {
			ContentValues values = new ContentValues();
			values.put("id", dietSetting.getId() != null ? dietSetting.getId() : UUID.randomUUID().toString());

			values.put("user_id", dietSetting.getUserId());
			values.put("value", dietSetting.getValue());
			values.put("setup_time",
					HexUtils.formatDate(dietSetting.getSetupTime(),
							"yyyy-MM-dd"));
			values.put("type", dietSetting.getType());

			values.put("is_upload", dietSetting.getIsUpload());

			database.insert("diet_setting", null, values);

			AppLog.debug(TAG, "adddietsSettings   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 获取最新的未上传的饮食设置
	 * 
	 * @param userId
	 * @return
	 */
	public static DietSetting getUnuploadedDietSetting(String userId) {
		// Returns the newest diet setting of the user that still has is_upload = 0, or null when
		// every setting is marked uploaded. A row whose is_upload is NULL does not satisfy "= 0".
		Cursor cursorDietSetting = null;
		try {
			// 饮食设置
			cursorDietSetting = database.query("diet_setting",
					new String[] { "id", "user_id",
							"value", "setup_time",
							"type", "created_time",
							"last_updated_time" },
					"is_upload = 0 and user_id = ?",
					new String[] { userId },
					null,
					null,
					"setup_time  desc" // 升序asc,降序desc
					);
			// The list holds at most one element because only the first row is read.
			List<DietSetting> array = new ArrayList<DietSetting>();

			if (cursorDietSetting.moveToNext()) {
				DietSetting item = new DietSetting();
				int index = cursorDietSetting
						.getColumnIndexOrThrow("id");
				item.setId(cursorDietSetting.getString(index));

				item.setUserId(cursorDietSetting.getString(cursorDietSetting
						.getColumnIndexOrThrow("user_id")));
				item.setValue(cursorDietSetting.getString(cursorDietSetting
						.getColumnIndexOrThrow("value")));
				item.setSetupTime(HexUtils.parseDate(cursorDietSetting
						.getString(cursorDietSetting
								.getColumnIndexOrThrow("setup_time")),
						"yyyy-MM-dd"));
				item.setType(cursorDietSetting.getString(cursorDietSetting
						.getColumnIndexOrThrow("type")));
				item.setCreateTime(HexUtils.parseDate(cursorDietSetting
						.getString(cursorDietSetting
								.getColumnIndexOrThrow("created_time")),
						"yyyy-MM-dd"));
				item.setLastUpdateTime(HexUtils.parseDate(cursorDietSetting
						.getString(cursorDietSetting
								.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));

				array.add(item);
			}

			// 根据用户id获取到最新配置表长度大于0;
			// 长度等于1;直接取第一条数据
			if (array.size() > 0) {
				return array.get(0);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursorDietSetting != null)
				cursorDietSetting.close();
		}

		return null;
	}

	/**
	 * 增加运动设置表（sports_setting表）
	 * 
	 * @param
	 */
	public static void addSportSetting(SportSetting sportSetting) {
		// Same id rule as addDietSetting: a caller-supplied id is kept, and a null id gets a
		// random UUID.
		try {
			ContentValues values = new ContentValues();
			values.put("id", sportSetting.getId() != null ? sportSetting.getId() : UUID.randomUUID().toString());

			values.put("user_id", sportSetting.getUserId());
			values.put("value", sportSetting.getValue());

			values.put("setup_time",
					HexUtils.formatDate(sportSetting.getSetupTime(),
							"yyyy-MM-dd"));
			values.put("type", sportSetting.getType());
			values.put("is_upload", sportSetting.getIsUpload());

			database.insert("sports_setting", null, values);

			AppLog.debug(TAG, "addsportsSettings   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 获取最新的未上传的运动设置
	 * 
	 * @param userId
	 * @return
	 */
	public static SportSetting getUnuploadedSportSetting(String userId) {
		// Newest sports_setting row of the user that still has is_upload = 0, or null.
		Cursor cursorSportSetting = null;

		try {
			// 运动参数设置
			cursorSportSetting = database.query("sports_setting",
					new String[] { "id", "user_id",
							"value", "setup_time",
							"type", "created_time",
							"last_updated_time" },
					"is_upload = 0 and user_id = ? ",
					new String[] { userId },
					null,
					null,
					"setup_time desc" // 升序asc,降序desc
					);
			List<SportSetting> array = new ArrayList<SportSetting>();

			if (cursorSportSetting.moveToNext()) {
				SportSetting item = new SportSetting();
				int index = cursorSportSetting
						.getColumnIndexOrThrow("id");
				item.setId(cursorSportSetting.getString(index));

				item.setUserId(cursorSportSetting.getString(cursorSportSetting
						.getColumnIndexOrThrow("user_id")));
				item.setValue(cursorSportSetting.getString(cursorSportSetting
						.getColumnIndexOrThrow("value")));
				item.setSetupTime(HexUtils.parseDate(cursorSportSetting
						.getString(cursorSportSetting
								.getColumnIndexOrThrow("setup_time")),
						"yyyy-MM-dd"));
				item.setType(cursorSportSetting.getString(cursorSportSetting
						.getColumnIndexOrThrow("type")));
				item.setCreateTime(HexUtils.parseDate(cursorSportSetting
						.getString(cursorSportSetting
								.getColumnIndexOrThrow("created_time")),
						"yyyy-MM-dd"));
				item.setLastUpdateTime(HexUtils.parseDate(cursorSportSetting
						.getString(cursorSportSetting
								.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));

				array.add(item);
			}

			// 根据用户id获取到最新配置表长度大于0;
			// 长度等于1;直接取第一条数据
			if (array.size() > 0) {
				return array.get(0);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursorSportSetting != null)
				cursorSportSetting.close();
		}

		return null;
	}

	/**
	 * 增加睡眠设置表（sleep_setting表）
	 * 
	 * @param
	 */
	public static void addSleepSetting(SleepSetting sleepSetting) {
		// Same id rule as the other setting inserts. start_time, end_time and isopen are written
		// as the integers held by the SleepSetting.
		try {
			ContentValues values = new ContentValues();
			values.put("id", sleepSetting.getId() != null ? sleepSetting.getId() : UUID.randomUUID().toString());

			values.put("user_id", sleepSetting.getUserId());
			values.put("start_time", sleepSetting.getStartTime());
			values.put("end_time", sleepSetting.getEndTime());
			values.put("setup_time",
					HexUtils.formatDate(sleepSetting.getSetupTime(),
							"yyyy-MM-dd"));
			values.put("type", sleepSetting.getType());
			values.put("isopen", sleepSetting.getIsOpen());
			values.put("is_upload", sleepSetting.getIsUpload());

			database.insert("sleep_setting", null, values);

			AppLog.debug(TAG, "addsleepSettings   success!!!");
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 获取最新的未上传的睡眠参数设置
	 * 
	 * @param userId
	 * @return
	 */
	public static SleepSetting getUnuploadedSleepSetting(String userId) {

		// Newest sleep setting with is_upload = 0. Every matching row is built, but the return
		// takes only the first, which the descending sort on setup_time makes the newest.
		Cursor cursorSleepSetting = null;
		try {

			cursorSleepSetting = database.query(
					"sleep_setting",
					new String[] { "id", "user_id",
							"start_time", "end_time",
							"setup_time", "type",
							"created_time",
							"last_updated_time",
							"isopen", }, "is_upload = 0 and  user_id  = ? ",
					new String[] { userId }, null, null, "setup_time   desc" // 升序asc,降序desc
					);
			List<SleepSetting> array = new ArrayList<SleepSetting>();

			while (cursorSleepSetting.moveToNext()) {
				SleepSetting item = new SleepSetting();
				int index = cursorSleepSetting
						.getColumnIndexOrThrow("id");
				item.setId(cursorSleepSetting.getString(index));

				item.setUserId(cursorSleepSetting.getString(cursorSleepSetting
						.getColumnIndexOrThrow("user_id")));
				item.setStartTime(cursorSleepSetting.getInt(cursorSleepSetting
						.getColumnIndexOrThrow("start_time")));
				item.setEndTime(cursorSleepSetting.getInt(cursorSleepSetting
						.getColumnIndexOrThrow("end_time")));
				item.setSetupTime(HexUtils.parseDate(cursorSleepSetting
						.getString(cursorSleepSetting
								.getColumnIndexOrThrow("setup_time")),
						"yyyy-MM-dd"));
				item.setType(cursorSleepSetting.getString(cursorSleepSetting
						.getColumnIndexOrThrow("type")));
				item.setCreateTime(HexUtils.parseDate(cursorSleepSetting
						.getString(cursorSleepSetting.getColumnIndexOrThrow("created_time")),
						"yyyy-MM-dd"));
				item.setLastUpdateTime(HexUtils.parseDate(cursorSleepSetting
						.getString(cursorSleepSetting
								.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));
				item.setIsOpen(cursorSleepSetting.getInt(cursorSleepSetting
						.getColumnIndexOrThrow("isopen")));

				array.add(item);
			}

			// 根据用户id获取到最新配置表长度大于0;
			// 长度等于1;直接取第一条数据
			if (array.size() > 0) {
				return array.get(0);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursorSleepSetting != null)
				cursorSleepSetting.close();
		}

		return null;
	}

	/**
	 * do 删除diet_setting（饮食设置表）
	 * 
	 * @param
	 */
	public static void deleteDietSettings(String userId) {
		// Deletes every diet setting of the user, whether uploaded or not.
		try {

			database.delete("diet_setting",
					"user_id  = ? ",
					new String[] { userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * do 删除sports_setting（运动参数设置表）
	 * 
	 * @param
	 */
	public static void deleteSportSettings(String userId) {
		// Deletes every sports setting of the user regardless of upload state.
		try {
			database.delete("sports_setting", "user_id  = ? ",
					new String[] { userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * do 删除sleep_setting（睡眠参数设置表）
	 * 
	 * @param
	 */
	public static void deleteSleepSettings(String userId) {
		// Deletes every sleep setting of the user regardless of upload state.
		try {

			database.delete("sleep_setting",
					"user_id  = ? ", new String[] { userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加饮食表
	 * 
	 * @param dietItem
	 */
	public static void addDietItem( DietItem dietItem) {
		// Inserts a diet record with the caller's id and is_upload fixed at 1. Rows added here
		// therefore never show up in getUnuploadedDietItems. All three dates are stored without
		// time of day.
		try {
			ContentValues values = new ContentValues();

			values.put("id", dietItem.getId());

			values.put("user", dietItem.getUserId());
			values.put("item_date",
					HexUtils.formatDate(dietItem.getItemDate(),
							"yyyy-MM-dd"));
			values.put("hour", dietItem.getHour());
			values.put("calories_count", dietItem.getCaloriesCount());
			values.put("created_time",
					HexUtils.formatDate(dietItem.getCreateTime(),
							"yyyy-MM-dd"));
			values.put("last_updated_time",
					HexUtils.formatDate(dietItem.getLastUpdatedTime(),
							"yyyy-MM-dd"));
			values.put("is_upload", 1);

			database.insert("diet_item", null, values);

		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 删除饮食表
	 * 
	 * @param date
	 * @param user_id
	 */
	public static void deleteDietItems(Date date, String user_id) {
		// Deletes all of the user's diet records for that one day.
		try {
			database.delete("diet_item", "item_date= ? and user = ?", new String[] {
					HexUtils.formatDate(date, "yyyy-MM-dd"), user_id });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取饮食表
	 * 
	 * @param date
	 * @param user_id
	 * @return
	 */
	public static List<DietItem> getDietItems(Date date, String user_id) {
		// Returns the day's diet records sorted by calories_count, largest first. The created and
		// updated times are not selected, so those fields stay unset on the returned items.
		Cursor cursor = null;
		List<DietItem> list = null;

		try {

			cursor = database.query(
					"diet_item",
					new String[] { "id", "user",
							"item_date", "hour",
							"calories_count" },
					"item_date= ? and user = ?",
					new String[] { HexUtils.formatDate(date, "yyyy-MM-dd"), user_id },
					null,
					null,
					"calories_count  desc"
					);

			list = new ArrayList<DietItem>();
			while (cursor.moveToNext()) {
				DietItem item = new DietItem();
				item.setId(cursor.getString(cursor
						.getColumnIndexOrThrow("id")));
				item.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow("user")));
				item.setItemDate(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
				item.setHour(cursor.getInt(cursor
						.getColumnIndexOrThrow("hour")));
				item.setCaloriesCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("calories_count")));
				list.add(item);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 获取未上传的饮食数据表
	 */
	public static List<DietItem> getUnuploadedDietItems(String userId) {
		// Selects diet records with is_upload exactly 0. Unlike the sport query, rows whose flag
		// is NULL are not included.
		List<DietItem> list = null;
		Cursor cursor = null;

		try {
			cursor = database.query(
					"diet_item",
					new String[] { "id", "user",
							"item_date", "hour",
							"calories_count", "is_upload",
							"created_time", "last_updated_time" },
					"user  = ? and is_upload = 0",
					new String[] { userId }, null, null,
					"calories_count desc"
					);
			list = new ArrayList<DietItem>();
			while (cursor.moveToNext()) {
				DietItem item = new DietItem();
				item.setId(cursor.getString(cursor
						.getColumnIndexOrThrow("id")));
				item.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow("user")));
				item.setItemDate(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
				item.setHour(cursor.getInt(cursor
						.getColumnIndexOrThrow("hour")));
				item.setCaloriesCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("calories_count")));
				item.setCreatedTime(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("created_time")),
						"yyyy-MM-dd"));
				item.setLastUpdatedTime(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));
				list.add(item);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 把饮食数据标记为已上传
	 */
	public static void markDietItemsUploaded( List<DietItem> inserted) {
		// One ContentValues object is reused; each pass overwrites the same two keys, so every
		// listed row gets is_upload 1 and today's date. An exception on one row ends the loop and
		// leaves the later rows unmarked. A null list throws NullPointerException, which is
		// logged.
		try {
			ContentValues values = new ContentValues();
			for (DietItem item : inserted) {
				values.put("is_upload", 1);
				values.put("last_updated_time",
						HexUtils.formatDate(new Date(), "yyyy-MM-dd"));
				database.update("diet_item", values, " id=? ",
						new String[] { item.getId() });
			}

		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 插入睡眠信息（已存在相同记录时不插入）
	 * 
	 * @param sleepItem
	 */
	public final void insertSleepItem(final SleepItem sleepItem) {
		// Uses five fields as the duplicate key: date, start minute, end minute, user and sleep
		// value. A new row gets a random id and is_upload 0, so the upload path will pick it up.
		// The existence check and the insert are separate statements.
		try {
			if (!sleepItemExists(sleepItem.getItemDate(),
					sleepItem.getStartMinutes(), sleepItem.getEndMinutes(),
					sleepItem.getUserId(), sleepItem.getSleepValue())) {
				ContentValues values = new ContentValues();
				values.put("id", UUID.randomUUID().toString());
				values.put("user", sleepItem.getUserId());
				values.put("item_date",
						HexUtils.formatDate(sleepItem.getItemDate(),
								"yyyy-MM-dd"));
				values.put("start_mins",
						sleepItem.getStartMinutes());
				values.put("end_mins", sleepItem.getEndMinutes());
				values.put("sleep_value", sleepItem.getSleepValue());

				values.put("is_upload", 0);

				database.insert("sleep_item", null, values);

				DebugLog.log("save sleep>> date:"+sleepItem.getItemDate() + "start:"+sleepItem.getStartMinutes() + " end "+sleepItem.getEndMinutes() + " status:"+sleepItem.getSleepValue());
			}

		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 根据日期、时间、用户id和睡眠状态判断睡眠数据是否存在
	 * 
	 * @param itemDate
	 * @param startTime
	 * @param endTime
	 * @param user_id
	 * @param status
	 * @return
	 */
	private static boolean sleepItemExists(Date itemDate, int startTime,
			int endTime, String user_id, int status) {
		// Selects all columns (null projection) but only tests whether a row exists. It returns
		// false both when nothing matches and when IllegalArgumentException is thrown.
		Cursor cursor = null;
		try {
			// The integers are bound as text with String.valueOf, because the selection arguments
			// of query are strings.
			cursor = database.query("sleep_item", null,
					"item_date =? and  start_mins  = ? and end_mins = ? and user = ? and sleep_value = ? ",
					new String[] {
					HexUtils.formatDate(itemDate, "yyyy-MM-dd"),
							String.valueOf(startTime), String.valueOf(endTime),
							user_id, String.valueOf(status) }, null, null, null);
			if (cursor.moveToNext()) {
				return true;

			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;

	}

	/**
	 * 删除睡眠信息
	 * 
	 * @param
	 */
	public static void deleteSleepItem(String user_id, String id) {
		// Deletes only when both the owner and the id match, so an id belonging to another user
		// removes nothing.
		try {
			database.delete("sleep_item", "user  = ? and id = ?", new String[] {
					user_id, id });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取某一天的睡眠数据（所有用户）
	 * 
	 * @param date
	 * @return
	 */
	public static List<SleepItem> getSleepItems(Date date) {
		// Filters by date only, so sleep segments of every local user on that day are returned
		// together.
		Cursor cursor = null;
		List<SleepItem> list = null;
		try {
			cursor = database.query("sleep_item", new String[] {
					"id", "user", "item_date",
					"start_mins", "end_mins",
					"sleep_value" }, "item_date=?", new String[] {
					HexUtils.formatDate(date, "yyyy-MM-dd") }, null,
							null, null);
			list = new ArrayList<SleepItem>();
			while (cursor.moveToNext()) {
				list.add(readSleepItem(cursor));
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * 获取某一天指定分钟范围内的睡眠数据
	 * 
	 * @param date
	 * @param startMinutes
	 * @param endMinutes
	 * @param userId
	 * @return
	 */
	public static List<SleepItem> getSleepItemsInRange(Date date,
			int startMinutes, int endMinutes, String userId) {
		Cursor cursor = null;
		List<SleepItem> list = null;
		try {
			// Returns segments that start at or after startMinutes and end at or before
			// endMinutes. Segments that only partly overlap the range are left out.
			cursor = database.query("sleep_item", new String[] {
					"id", "user", "item_date",
					"start_mins", "end_mins",
					"sleep_value" },
					"item_date =? and  start_mins  >= ? and end_mins <= ? and user = ?",
					new String[] {
					HexUtils.formatDate(date, "yyyy-MM-dd"),
					startMinutes + "", endMinutes + "", userId }, null,
							null, null);
			list = new ArrayList<SleepItem>();
			while (cursor.moveToNext()) {
				list.add(readSleepItem(cursor));
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * 从游标当前行读取睡眠数据
	 */
	private static SleepItem readSleepItem(Cursor cursor) {
		// Reads the six sleep columns by name from the current row. Every query passed to it must
		// select id, user, item_date, start_mins, end_mins and sleep_value.
		SleepItem item = new SleepItem();
		item.setId(cursor.getString(cursor
				.getColumnIndexOrThrow("id")));
		item.setUserId(cursor.getString(cursor
				.getColumnIndexOrThrow("user")));
		item.setItemDate(HexUtils.parseDate(cursor.getString(cursor
				.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
		item.setStartMinutes(cursor.getInt(cursor
				.getColumnIndexOrThrow("start_mins")));
		item.setEndMinutes(cursor.getInt(cursor
				.getColumnIndexOrThrow("end_mins")));
		item.setSleepValue(cursor.getInt(cursor
				.getColumnIndexOrThrow("sleep_value")));
		return item;
	}

	/**
	 * 从开始日期到结束日期的睡眠
	 * 
	 * @param startDate
	 * @param endDate
	 * @param user_id
	 * @return
	 */
	public static List<SleepItem> getSleepItemsInDateRange(Date startDate,
			Date endDate, String user_id) {
		// Inclusive date range on the text form of item_date. No sort is given, so row order is
		// whatever SQLite returns.
		Cursor cursor = null;
		List<SleepItem> list = null;
		try {
			cursor = database.query("sleep_item", new String[] {
					"id", "user", "item_date",
					"start_mins", "end_mins",
					"sleep_value" }, "item_date  >= ? and item_date <= ? and user = ?",
					new String[] {
					HexUtils.formatDate(startDate, "yyyy-MM-dd"),
					HexUtils.formatDate(endDate,
							"yyyy-MM-dd"), user_id }, null,
							null, null);
			list = new ArrayList<SleepItem>();
			while (cursor.moveToNext()) {
				list.add(readSleepItem(cursor));

			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;

	}

	/**
	 * 获取未上传的睡眠数据
	 * 
	 * @param userId
	 * @return
	 */
	public static List<SleepItem> getUnuploadedSleepItems(String userId) {
		// Rows with is_upload exactly 0. Each is read through readSleepItem and then given the two
		// extra timestamp columns that this query also selects.
		Cursor cursor = null;
		List<SleepItem> list = null;

		try {
			cursor = database.query(
					"sleep_item",
					new String[] { "id", "user",
							"item_date", "start_mins",
							"end_mins", "sleep_value",
							"created_time", "last_updated_time" },
					"user  = ? and is_upload = 0",
					new String[] { userId }, null, null, null);
			list = new ArrayList<SleepItem>();
			while (cursor.moveToNext()) {
				SleepItem item = readSleepItem(cursor);
				item.setCreateTime(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("created_time")),
						"yyyy-MM-dd"));
				item.setLastUpdatedTime(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));
				list.add(item);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * 批量改已上传的睡眠数据
	 */
	public static void markSleepItemsUploaded(List<SleepItem> inserted) {
		// Same reused-ContentValues loop as the diet version: each listed id gets is_upload 1 and
		// today's date until the first exception.
		try {
			ContentValues values = new ContentValues();
			for (SleepItem item : inserted) {
				values.put("is_upload", 1);
				values.put("last_updated_time",
						HexUtils.formatDate(new Date(), "yyyy-MM-dd"));
				database.update("sleep_item", values, " id=? ",
						new String[] { item.getId() });
			}

		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 删除已上传的睡眠数据
	 */
	public static void deleteUploadedSleepItems(String user_id) {
		try {
			// Removes the user's segments whose flag is non-zero. In SQL, NULL <> 0 is not true,
			// so rows with a NULL flag are kept along with the unsent 0 rows.
			database.delete("sleep_item", "user  = ? and is_upload<>0",
					new String[] { user_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a step record with the caller's id and is_upload fixed at 1. The calorie value is
	 * stored as the SportItem holds it. Errors are only printed.
	 */
	public static void addSportItem( SportItem sportItem) {
		try {
			ContentValues values = new ContentValues();
			values.put("id", sportItem.getId());

			values.put("user", sportItem.getUserId());
			values.put("item_date",
					HexUtils.formatDate(sportItem.getItemDate(),
							"yyyy-MM-dd"));
			values.put("hour", sportItem.getHour());
			values.put("calorie", sportItem.getCalorie());
			values.put("create_time",
					HexUtils.formatDate(sportItem.getCreateTime(),
							"yyyy-MM-dd"));
			values.put("is_upload", 1);
			values.put("last_updated_time",
					HexUtils.formatDate(sportItem.getLastUpdatedTime(),
							"yyyy-MM-dd"));
			values.put("step_count", sportItem.getStepCount());

			database.insert("step_item", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both the id and the owner must match for the record to be removed.
	 */
	public static void deleteStepItem(String id, String user_id) {
		try {
			database.delete("step_item", "id = ?   and user = ?",
					new String[] { id, user_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从游标当前行读取运动数据
	 */
	private static SportItem readSportItem(Cursor cursor) {
		// Reads calorie as a string, so a fractional value stored in the row comes back as
		// written. upsertSportItem later parses it with Double.parseDouble.
		SportItem item = new SportItem();
		item.setId(cursor.getString(cursor
				.getColumnIndexOrThrow("id")));
		item.setUserId(cursor.getString(cursor
				.getColumnIndexOrThrow("user")));
		item.setItemDate(HexUtils.parseDate(cursor.getString(cursor
				.getColumnIndexOrThrow("item_date")),
				"yyyy-MM-dd"));
		item.setHour(cursor.getInt(cursor
				.getColumnIndexOrThrow("hour")));
		item.setStepCount(cursor.getInt(cursor
				.getColumnIndexOrThrow("step_count")));
		item.setCalorie(cursor.getString(cursor
				.getColumnIndexOrThrow("calorie")));
		item.setCreateTime(HexUtils.parseDate(cursor.getString(cursor
				.getColumnIndexOrThrow("create_time")),
				"yyyy-MM-dd"));
		item.setLastUpdatedTime(HexUtils.parseDate(cursor.getString(cursor
				.getColumnIndexOrThrow("last_updated_time")),
				"yyyy-MM-dd"));
		return item;
	}

	/**
	 * 获取运动记录表
	 * 
	 * @param startDate
	 * @param endDate
	 * @param user_id
	 * @return
	 */
	public static List<SportItem> getSportItemsInDateRange(Date startDate,
			Date endDate, String user_id) {
		// Returns step records of the user in the inclusive date range, with the highest
		// step_count first.
		Cursor cursor = null;
		List<SportItem> list = null;

		try {
			cursor = database.query(
					"step_item",
					new String[] { "id", "user",
							"item_date", "hour",
							"step_count", "calorie",
							"create_time", "last_updated_time" },
					"item_date >= ? and  item_date  <= ? and user = ?",
					new String[] { HexUtils.formatDate(startDate,
							"yyyy-MM-dd"), HexUtils.formatDate(endDate,
							"yyyy-MM-dd"), user_id },
							null,
							null,
							"step_count desc" // 升序asc,降序desc
							); 
			list = new ArrayList<SportItem>();
			while (cursor.moveToNext()) {
				list.add(readSportItem(cursor));
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace(); 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 获取运动记录表
	 * 
	 * @param date
	 * @param user_id
	 * @return
	 */
	public static List<SportItem> getSportItems(Date date, String user_id) {
		// Single-day variant of the range query: the user's records for that day with the largest
		// step_count first.
		Cursor cursor = null;
		List<SportItem> list = null;

		try {

			cursor = database.query(
					"step_item",
					new String[] { "id", "user",
							"item_date", "hour",
							"step_count", "calorie",
							"create_time", "last_updated_time" },
					"item_date = ? and  user = ?", new String[] {
					HexUtils.formatDate(date, "yyyy-MM-dd"), user_id },
					null,
					null,
					"step_count desc" // 升序asc,降序desc
					);
			list = new ArrayList<SportItem>();
			while (cursor.moveToNext()) {
				list.add(readSportItem(cursor));
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Looks up a user's step records for one hour slot across a date range. The hour is bound as
	 * text. upsertSportItem passes the same day as both bounds, so in practice this finds the rows
	 * for one day and hour. The largest step_count comes first.
	 */
	private static List<SportItem> getSportItemsByHour(Date startDate,
			Date endDate, String user_id, String hour) {
		Cursor cursor = null;
		List<SportItem> list = null;

		try {

			cursor = database
					.query("step_item",
							new String[] { "id",
									"user", "item_date",
									"hour", "step_count",
									"calorie",
									"create_time", "last_updated_time" },
									" item_date>= ? and item_date<=? and user = ? and hour=? ",
									new String[] { HexUtils
											.formatDate(startDate, "yyyy-MM-dd"), HexUtils
											.formatDate(endDate, "yyyy-MM-dd"),
											user_id, hour },
											null,
											null,
											" step_count desc" // 升序asc,降序desc
							);
			list = new ArrayList<SportItem>();
			while (cursor.moveToNext()) {
				list.add(readSportItem(cursor));
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Same reused-ContentValues loop as the other mark methods, applied to step_item rows by id.
	 */
	public static void markSportItemsUploaded( final List<SportItem> inserted) {
		try {
			ContentValues values = new ContentValues();
			for (SportItem item : inserted) {
				values.put("is_upload", 1);
				values.put("last_updated_time",
						HexUtils.formatDate(new Date(), "yyyy-MM-dd"));
				database.update("step_item", values, " id=? ",
						new String[] { item.getId() });
			}

		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Treats both 0 and NULL as not uploaded. Step rows that were inserted without any flag are
	 * therefore also offered for upload.
	 */
	public static List<SportItem> getUnuploadedSportItems(String user_id) {

		Cursor cursor = null;
		List<SportItem> list = null;

		try {
			cursor = database.query(
					"step_item",
					new String[] { "id", "user",
							"item_date", "hour",
							"step_count", "calorie",
							"create_time", "last_updated_time" },
					"user  = ? and (is_upload = 0 or is_upload is null) ",
					new String[] { user_id }, null,
							null, "step_count desc" // 升序asc,降序desc
							);
			list = new ArrayList<SportItem>();
			while (cursor.moveToNext()) {
				SportItem item = new SportItem();
				item.setId(cursor.getString(cursor
						.getColumnIndexOrThrow("id")));
				item.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow("user")));
				item.setItemDate(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("item_date")),
						"yyyy-MM-dd"));
				item.setHour(cursor.getInt(cursor
						.getColumnIndexOrThrow("hour")));
				item.setStepCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("step_count")));
				// Unlike readSportItem, calorie is read with getInt and turned into text, so only
				// the integer part of a fractional value reaches the item.
				item.setCalorie(cursor.getInt(cursor
						.getColumnIndexOrThrow("calorie"))
						+ "");
				item.setCreateTime(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("create_time")),
						"yyyy-MM-dd"));
				item.setLastUpdatedTime(HexUtils.parseDate(cursor.getString(cursor
						.getColumnIndexOrThrow("last_updated_time")),
						"yyyy-MM-dd"));

				list.add(item);
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;

	}

	/**
	 * 获取日期范围内已上传（is_upload = 1）的运动数据
	 */
	private static List<SportItem> getUploadedSportItems(Date startDate,
			Date endDate, String userId, int isUpload) {

		// Returns the user's step records with is_upload = 1 in the inclusive date range.
		// syncSportItems uses them to recognise server records that already exist locally.
		Cursor cursor = null;
		List<SportItem> list = null;

		try {
			cursor = database.query(
					"step_item",
					new String[] {

					"id", "user", "item_date",
							"hour", "step_count", "calorie",
							"create_time", "last_updated_time" },
							"item_date >= ? and item_date <=? and user = ? and is_upload = ? ",
							new String[] {
							HexUtils.formatDate(startDate, "yyyy-MM-dd"),
									HexUtils.formatDate(endDate, "yyyy-MM-dd"),
									userId, 1 + "" },
									null,
									null,
									" step_count desc" // 升序asc,降序desc
							);
			list = new ArrayList<SportItem>();
			while (cursor.moveToNext()) {
				list.add(readSportItem(cursor));
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;

	}

	/**
	 * 插入一条运动数据到数据库，同一小时已有记录时累加步数和热量
	 * 
	 * @param sportItem
	 */
	public final void upsertSportItem(final SportItem sportItem) {
		// Merges a new hourly reading into step_item. For example, an existing row for that day
		// and hour with 300 steps and "12.5" calories, plus an incoming item with 200 steps and
		// "8", becomes 500 steps and 20.5 calories. Without an existing row, a new one is inserted
		// with a random id.
		try {
			// The same item date is passed as both bounds, which narrows the lookup to the exact
			// day and hour of the reading.
			List<SportItem> items = getSportItemsByHour(sportItem.getItemDate(),
					sportItem.getItemDate(), sportItem.getUserId(),
					sportItem.getHour() + "");

			ContentValues values = new ContentValues();
			values.put("user", sportItem.getUserId());
			values.put("item_date",
					HexUtils.formatDate(sportItem.getItemDate(),
							"yyyy-MM-dd"));
			values.put("hour", sportItem.getHour());
			// items is null when getSportItemsByHour caught IllegalArgumentException. That case is
			// treated like "no row" and leads to an insert.
			if (items == null || items.size() == 0) {
				// New rows get no create_time or last_updated_time. Only the key columns, the
				// counts and is_upload 0 are written.
				values.put("id", UUID.randomUUID().toString());
				values.put("calorie", sportItem.getCalorie());

				values.put("step_count", sportItem.getStepCount());
				values.put("is_upload", 0);
				database.insert("step_item", null, values);

			} else {
				int stepCount = sportItem.getStepCount()
						+ items.get(0).getStepCount();
				// Calories are stored as text, so both sides are parsed. A null or non-numeric
				// string throws here, the catch below logs it, and the row stays unchanged.
				double calorie = Double.parseDouble(sportItem.getCalorie())
						+ Double.parseDouble(items.get(0).getCalorie());
				// Resetting the flag to 0 makes the merged total eligible for upload again, even
				// if the previous value had already been sent.
				values.put("is_upload", 0);
				values.put("step_count", stepCount);
				values.put("calorie", calorie);
				values.put("last_updated_time",
						HexUtils.formatDate(new Date(), "yyyy-MM-dd"));

				// Only the first match is updated, which is the row with the highest step_count.
				// Any further rows for the same hour keep their own values.
				database.update("step_item", values, " id=? ",
						new String[] { items.get(0).getId() });

			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Inserts server step records that are not yet stored locally. It loads the local rows already
	 * marked uploaded between lastUploadDate and today, drops from serverItems every record whose
	 * day and hour match one of them, and inserts the rest with is_upload 1. The caller's
	 * serverItems list is modified in place.
	 */
	public final void syncSportItems(String userId, List<SportItem> serverItems,
			Date lastUploadDate, Date today) {

		List<SportItem> uploadedSportItems = getUploadedSportItems(lastUploadDate, today,
				userId, 1);

		// 比对一遍去除交集
		if (serverItems != null && serverItems.size() > 0) {
			// Example: server [A(day,9), B(day,10)] and local [(day,10)]. At i=0, A finds no
			// match. At i=1, B matches j=0, so both are removed, i becomes 0 and the inner loop
			// breaks. The outer i++ then gives 1, which equals the size 1, so the loop ends with
			// serverItems = [A].
			for (int i = 0; i < serverItems.size(); i++) {
				String serverItemDate = HexUtils.formatDate(serverItems.get(i)
						.getItemDate(), "yyyy-MM-dd");
				for (int j = 0; j < uploadedSportItems.size(); j++) {
					if (serverItemDate.equals(HexUtils.formatDate(uploadedSportItems
							.get(j).getItemDate(), "yyyy-MM-dd"))
							&& serverItems.get(i).getHour() == uploadedSportItems
							.get(j).getHour()) {
						// 去除两个相等的数据
						serverItems.remove(i);
						uploadedSportItems.remove(j);
						// Removing index i shifts the next record into slot i. Stepping i back
						// makes the outer increment revisit that slot instead of skipping the
						// record.
						i--;
						break;
					}
				}
			}
		}

		if (serverItems != null && serverItems.size() > 0) {
			// Each insert has its own try, so one failing record does not stop the rest. Inserts
			// keep the server's id. A clashing id makes insert return -1 without throwing.
			for (SportItem item : serverItems) {
				try {
					ContentValues values = new ContentValues();
					values.put("id", item.getId());
					values.put("user", item.getUserId());
					values.put("item_date",
							HexUtils.formatDate(item.getItemDate(),
									"yyyy-MM-dd"));
					values.put("hour", item.getHour());
					values.put("is_upload", 1);
					values.put("calorie", item.getCalorie());
					values.put("step_count", item.getStepCount());
					values.put("create_time",
							HexUtils.formatDate(item.getCreateTime(),
									"yyyy-MM-dd"));
					values.put("last_updated_time",
							HexUtils.formatDate(item.getLastUpdatedTime(),
									"yyyy-MM-dd"));

					database.insert("step_item", null, values);
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}

			}
		}

	}

	/*
	 * 更新或插入数据统计表的数据
	 */
	public final void upsertDataStatistic(int sport, int sleep, int depth,
			int diet, int calorie, Date date, String userId) {

		// Insert-or-update for a day's statistics row. When none exists, addDataStatistical
		// inserts all fields of a new DataStatistical. Otherwise only sport, sleep, depth, calorie
		// and diet are updated, and step_distance keeps its stored value.
		try {
			// 表中不存在此条记录
			if (getDataStatistic(date, userId) == null) {

				// Fields not set here, such as step distance, go into the insert with whatever
				// value a new DataStatistical carries.
				DataStatistical data = new DataStatistical();
				data.setUserId(userId);
				data.setItemDate(date);
				data.setDiet(diet);
				data.setDepth(depth);
				data.setSleep(sleep);
				data.setSport(sport);
				data.setCalorie(calorie);

				addDataStatistical(data);

			} else {

				String itemDate = HexUtils.formatDate(date, "yyyy-MM-dd");

				ContentValues values = new ContentValues();

				values.put("sport", sport);
				values.put("sleep", sleep);
				values.put("depth", depth);
				values.put("calorie", calorie);
				values.put("diet", diet);

				database.update("data_statistical", values,
						"item_date = ? and user_id = ?", new String[] { itemDate, userId });
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	/*
	 * 更新或插入数据统计表的数据(睡眠)
	 */
	public final void upsertSleepDietStatistic(int sleep, int depth, int diet,
			Date date, String userId) {

		// Same insert-or-update for sleep, depth and diet only. On update, sport and calorie keep
		// their stored values.
		try {
			// 表中不存在此条记录
			if (getDataStatistic(date, userId) == null) {
				DataStatistical data = new DataStatistical();
				data.setUserId(userId);
				data.setItemDate(date);
				data.setDiet(diet);
				data.setDepth(depth);
				data.setSleep(sleep);
				addDataStatistical(data);

			} else {

				String itemDate = HexUtils.formatDate(date, "yyyy-MM-dd");

				ContentValues values = new ContentValues();

				values.put("sleep", sleep);
				values.put("depth", depth);
				values.put("diet", diet);
				database.update("data_statistical", values,
						"item_date = ? and user_id = ?", new String[] { itemDate, userId });
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	/*
	 * 更新或插入数据统计表的数据（运动）
	 */
	public final void upsertSportStatistic(int sport, Date date, String userId) {
		// Sport-only variant. An existing row has just its sport column changed, while a missing
		// row is created through addDataStatistical.
		try {
			// 表中不存在此条记录
			if (getDataStatistic(date, userId) == null) {
				DataStatistical data = new DataStatistical();
				data.setUserId(userId);
				data.setItemDate(date);

				data.setSport(sport);

				addDataStatistical(data);

			} else {

				String itemDate = HexUtils.formatDate(date, "yyyy-MM-dd");

				ContentValues values = new ContentValues();
				values.put("sport", sport);

				// update returns how many rows matched user and day, which is expected to be 1.
				// The value is only printed.
				int result = database.update("data_statistical",
						values, "item_date = ? and user_id = ?", new String[] {
								itemDate, userId });

				System.out.println("updateDataStatisticalFromNowDB:"
						+ (result > 0));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	public final void saveServerSleepItem(
			final SleepItem sleepItem) {

		// Stores a sleep segment received from the server. A segment already present under the
		// same five-field key is only printed and not written again. Otherwise it is inserted with
		// the server's id, its created and updated dates, and is_upload 1, so it is never uploaded
		// back.
		try {
			if (sleepItemExists(sleepItem.getItemDate(),
					sleepItem.getStartMinutes(), sleepItem.getEndMinutes(),
					sleepItem.getUserId(), sleepItem.getSleepValue())) {

				System.err.println("save server sleep>> date:"+sleepItem.getItemDate() + "start:"+sleepItem.getStartMinutes() + " end "+sleepItem.getEndMinutes() + " status:"+sleepItem.getSleepValue());
			} else {

				ContentValues values = new ContentValues();

				values.put("id", sleepItem.getId());
				values.put("user", sleepItem.getUserId());
				values.put("item_date",
						HexUtils.formatDate(sleepItem.getItemDate(),
								"yyyy-MM-dd"));
				values.put("start_mins",
						sleepItem.getStartMinutes());
				values.put("end_mins", sleepItem.getEndMinutes());
				values.put("sleep_value", sleepItem.getSleepValue());

				// 服务用日期
				values.put("created_time",
						HexUtils.formatDate(sleepItem.getCreateTime(),
								"yyyy-MM-dd"));
				values.put("last_updated_time",
						HexUtils.formatDate(sleepItem.getLastUpdatedTime(),
								"yyyy-MM-dd"));
				values.put("is_upload", 1);

				database.insert("sleep_item", null, values);
				DebugLog.log("save server sleep>> date:"+sleepItem.getItemDate() + "start:"+sleepItem.getStartMinutes() + " end "+sleepItem.getEndMinutes() + " status:"+sleepItem.getSleepValue());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	public final void upsertDietStatistic(int diet, Date date, String userId) {

		// Diet-only variant of the statistics upsert: update the diet column of an existing row,
		// or insert a new row.
		try {
			// 表中不存在此条记录
			if (getDataStatistic(date, userId) == null) {
				DataStatistical data = new DataStatistical();
				data.setUserId(userId);
				data.setItemDate(date);
				data.setDiet(diet);
				addDataStatistical(data);

			} else {
				String itemDate = HexUtils.formatDate(date, "yyyy-MM-dd");
				ContentValues values = new ContentValues();
				values.put("diet", diet);
				database.update("data_statistical", values,
						"item_date = ? and user_id = ?", new String[] { itemDate, userId });
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	public final void upsertDataStatistics(
			List<DataStatistical> dataStatistics) {

		// Each item is checked on its own, so a list can mix inserts and updates. Each update has
		// its own try, and addDataStatistical catches its own errors, so one bad item does not
		// stop the others.
		if (dataStatistics != null && dataStatistics.size() > 0) {
			for (int i = 0; i < dataStatistics.size(); i++) {
				DataStatistical item = dataStatistics.get(i);
				// 表中不存在此条记录
				if (getDataStatistic(item.getItemDate(), item.getUserId()) == null) {
					addDataStatistical(item);

				} else {
					try {
						ContentValues values = new ContentValues();
						// item_date and user_id are rewritten with the same values used in the
						// where clause, so the row keeps its key. step_distance is not part of the
						// update.
						values.put("item_date", HexUtils.formatDate(item.getItemDate(),"yyyy-MM-dd"));
						values.put("sport", item.getSport());
						values.put("sleep", item.getSleep());
						values.put("diet", item.getDiet());
						values.put("depth", item.getDepth());
						values.put("calorie", item.getCalorie());
						values.put("user_id", item.getUserId());

						database.update("data_statistical", values,
								"item_date = ? and user_id = ?",
										new String[] {
										HexUtils.formatDate(
												item.getItemDate(),
												"yyyy-MM-dd"),
												item.getUserId() });

					} catch (Exception e) {
						Log.e(TAG, e.getLocalizedMessage(), e);
					}
				}
			}
		}
	}

	/** sleep_value 为 0 的睡眠时长 */
	public static int getTotalSleepMinutes(Date date, String user_id, int status) {

		// Sums the day's segment lengths for the user, counting only segments whose sleep_value is
		// 0. The result is 0 when there are no such segments.
		int result = 0;
		Cursor cursor = database.rawQuery("select sum(end_mins-start_mins) from sleep_item where item_date=? and user=? and sleep_value=?", new String[]{HexUtils.formatDate(date, "yyyy-MM-dd"), user_id, 0 + ""});
		while (cursor != null && cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

}
