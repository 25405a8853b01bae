/*
 * Pairs a day number with that day's sleep minutes and a depth value, like the sleep and depth
 * columns of data_statistical.
 */
package com.melvetia.bean;

public class WeekSleepItem {

	private int day;
	private int weekSleepMins;
	private int depth;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getWeekSleepMins() {
		return weekSleepMins;
	}

	public void setWeekSleepMins(int weekSleepMins) {
		this.weekSleepMins = weekSleepMins;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
