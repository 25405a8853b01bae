/*
 * Pairs a day number with that day's sport count and consumed calories, like the sport and calorie
 * columns of data_statistical.
 */
package com.melvetia.bean;

public class WeekSportItem {

	private int day;
	private int weekSportCount;
	private int weekConsumeCalories;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getWeekSportCount() {
		return weekSportCount;
	}

	public void setWeekSportCount(int weekSportCount) {
		this.weekSportCount = weekSportCount;
	}

	public void setWeekConsumeCalories(int weekConsumeCalories) {
		this.weekConsumeCalories = weekConsumeCalories;
	}
}
