/*
 * Holds one step record of a user for an hour of itemDate, with its step count and calories. It is
 * stored as a step_item row whose owner column is user and whose creation column is create_time.
 */
package com.melvetia.bean;

import java.util.Date;

public class SportItem {

	private String id;
	private String userId;
	private Date itemDate;
	private int hour;
	private int stepCount;
	/**
	 * Text here but a REAL column in step_item; SQLite's column affinity turns numeric text into a
	 * number when it is stored.
	 */
	private String calorie;
	private Date createTime;
	private Date lastUpdatedTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getItemDate() {
		return itemDate;
	}

	public void setItemDate(Date itemDate) {
		this.itemDate = itemDate;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getStepCount() {
		return stepCount;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(Date lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}
}
