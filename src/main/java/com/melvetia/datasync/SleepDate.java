/*
 * Holds the year, month and day returned by DataSyncManager.addDays.
 */
package com.melvetia.datasync;

final class SleepDate {
	public SleepDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	int day;
	int month;
	int year;
}
