/*
 * One stretch of sleep on itemDate with one sleep value, stored as a sleep_item row;
 * DataSyncHandler builds and inserts these while it decodes band data.
 */
package com.melvetia.bean;

import java.util.Date;

public class SleepItem {

	private String id;
	private String userId;
	private Date itemDate;
	private int startMinutes;
	/**
	 * Holds minutes of the day, up to 1440, once stored. While DataSyncHandler keeps an item open,
	 * it holds the raw offset from the packet date, which can pass 1440.
	 */
	private int endMinutes;
	/**
	 * Device statuses 1, 2 and 3 become 0, 1 and -1.
	 */
	private int sleepValue;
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

	public int getStartMinutes() {
		return startMinutes;
	}

	public void setStartMinutes(int startMinutes) {
		this.startMinutes = startMinutes;
	}

	public int getEndMinutes() {
		return endMinutes;
	}

	public void setEndMinutes(int endMinutes) {
		this.endMinutes = endMinutes;
	}

	public int getSleepValue() {
		return sleepValue;
	}

	public void setSleepValue(int sleepValue) {
		this.sleepValue = sleepValue;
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
