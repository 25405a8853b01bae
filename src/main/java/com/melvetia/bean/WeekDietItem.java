/*
 * Pairs a day number with that day's diet count, for a week of diet figures.
 */
package com.melvetia.bean;

public class WeekDietItem {

	private int day;
	private int weekDietCount;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getWeekDietCount() {
		return weekDietCount;
	}

	public void setWeekDietCount(int weekDietCount) {
		this.weekDietCount = weekDietCount;
	}
}
