/*
 * Holds one diet entry of a user: date, hour and calorie count, with create and last-update times,
 * through plain accessors.
 */
package com.melvetia.bean;

import java.util.Date;

public class DietItem {

	private String id;
	private String userId;
	private Date itemDate;
	private int hour;
	private int caloriesCount;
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

	public int getCaloriesCount() {
		return caloriesCount;
	}

	public void setCaloriesCount(int caloriesCount) {
		this.caloriesCount = caloriesCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Pairs with getCreateTime; both read and write the createTime field.
	 */
	public void setCreatedTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(Date lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}
}
