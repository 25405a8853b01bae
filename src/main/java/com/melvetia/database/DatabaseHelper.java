/*
 * Creates the local schema the first time the store is opened. SQLiteOpenHelper calls onCreate
 * only when the file does not exist yet, and onCreate runs every statement in TABLES in order.
 * onUpgrade is empty, so the version-1 schema is the only one this class builds.
 */
package com.melvetia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's local store and makes the tables DatabaseManager reads and writes. The item
 * tables keep their owner in column user, the others in user_id; step_item names its creation
 * column create_time, the other tables created_time. Dates are "yyyy-MM-dd" text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "oband.db";
	/**
	 * Raising it makes SQLiteOpenHelper call onUpgrade on stores already created; with that empty
	 * body, their tables stay as they were.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Shared column pair appended to most tables. When an insert leaves these columns out,
	 * SQLite's CURRENT_DATE fills in the UTC date as YYYY-MM-DD text.
	 */
	private static final String TIMES = "created_time TEXT DEFAULT CURRENT_DATE, last_updated_time TEXT DEFAULT CURRENT_DATE";

	/**
	 * Only user, alarm_clock, sport_remind and the three setting tables declare a primary key. In
	 * friends, data_statistical and the three item tables, repeated inserts become extra rows.
	 */
	private static final String[] TABLES = {
			"CREATE TABLE user (id TEXT PRIMARY KEY, user_id TEXT, name TEXT, password TEXT, mobile TEXT, email TEXT,"
					+ " agerange TEXT, weight TEXT, height TEXT, sex TEXT, logo TEXT, stepdistance TEXT, status TEXT,"
					+ " level TEXT, device_id TEXT, token TEXT, remark TEXT, create_user TEXT, create_time TEXT,"
					+ " last_update_user TEXT, last_update_time TEXT, is_upload INTEGER DEFAULT 0)",
			"CREATE TABLE friends (id TEXT, fgroup TEXT, name TEXT, email TEXT, mobile TEXT, sex TEXT, weight TEXT,"
					+ " height TEXT, agerange TEXT, logo TEXT, user_id TEXT, totalstep TEXT, maxstep TEXT,"
					+ " maxstep_date TEXT, my_user_id TEXT)",
			"CREATE TABLE alarm_clock (id TEXT PRIMARY KEY, hour INTEGER, min INTEGER, isopen INTEGER, user_id TEXT,"
					+ " repeat TEXT, " + TIMES + ")",
			"CREATE TABLE sport_remind (id TEXT PRIMARY KEY, start_hour INTEGER, start_min INTEGER, end_hour INTEGER,"
					+ " end_min INTEGER, isopen INTEGER, spacing INTEGER, user_id TEXT, repeat TEXT, " + TIMES + ")",
			"CREATE TABLE sleep_setting (id TEXT PRIMARY KEY, user_id TEXT, start_time INTEGER, end_time INTEGER,"
					+ " setup_time TEXT, type TEXT, isopen INTEGER, is_upload INTEGER DEFAULT 0, " + TIMES + ")",
			"CREATE TABLE sports_setting (id TEXT PRIMARY KEY, user_id TEXT, value TEXT, setup_time TEXT, type TEXT,"
					+ " is_upload INTEGER DEFAULT 0, " + TIMES + ")",
			"CREATE TABLE diet_setting (id TEXT PRIMARY KEY, user_id TEXT, value TEXT, setup_time TEXT, type TEXT,"
					+ " is_upload INTEGER DEFAULT 0, " + TIMES + ")",
			"CREATE TABLE data_statistical (item_date TEXT, sport INTEGER DEFAULT 0, sleep INTEGER DEFAULT 0,"
					+ " diet INTEGER DEFAULT 0, depth INTEGER DEFAULT 0, calorie INTEGER DEFAULT 0, user_id TEXT, step_distance TEXT)",
			"CREATE TABLE diet_item (id TEXT, user TEXT, item_date TEXT, hour INTEGER, calories_count INTEGER, "
					+ TIMES + ", is_upload INTEGER DEFAULT 0)",
			"CREATE TABLE sleep_item (id TEXT, user TEXT, item_date TEXT, start_mins INTEGER, end_mins INTEGER,"
					+ " sleep_value INTEGER, " + TIMES + ", is_upload INTEGER DEFAULT 0)",
			"CREATE TABLE step_item (id TEXT, user TEXT, item_date TEXT, hour INTEGER, step_count INTEGER, calorie REAL,"
					+ " create_time TEXT DEFAULT CURRENT_DATE, last_updated_time TEXT DEFAULT CURRENT_DATE,"
					+ " is_upload INTEGER DEFAULT 0)" };

	/**
	 * Nothing is opened here; the file is created or opened on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction. If one statement fails, no table is kept
	 * and the next open tries the whole list again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
