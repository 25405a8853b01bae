/*
 * Holds one user's per-day summary: sport, sleep and diet counts, plus depth, calorie and step
 * distance for itemDate.
 */
package com.melvetia.bean;

import java.util.Date;

public class DataStatistical {

	/**
	 * CalendarAdapter compares this through HexUtils.formatDate with pattern yyyy-MM-dd to find a
	 * cell's row.
	 */
	private Date itemDate;
	private String userId;
	/**
	 * The calendar marks the day when any of sport, sleep or diet is above zero.
	 */
	private int sport;
	private int sleep;
	private int diet;
	private int depth;
	private int calorie;
	private String stepDistance;

	public Date getItemDate() {
		return itemDate;
	}

	public void setItemDate(Date itemDate) {
		this.itemDate = itemDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getSport() {
		return sport;
	}

	public void setSport(int sport) {
		this.sport = sport;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int getDiet() {
		return diet;
	}

	public void setDiet(int diet) {
		this.diet = diet;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getCalorie() {
		return calorie;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public String getStepDistance() {
		return stepDistance;
	}

	public void setStepDistance(String stepDistance) {
		this.stepDistance = stepDistance;
	}
}
