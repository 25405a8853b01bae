/*
 * Holds one alarm of a user: hour and minute, an on/off flag, repeat text, and create and update
 * times, read and set through plain accessors.
 */
package com.melvetia.bean;

import java.util.Date;

public class AlarmClockItem {

	private String id;
	private String userId;
	private int hour;
	private int min;
	/**
	 * AlarmClockAdapter shows the switch checked when this is 0, and unchecked for any other
	 * value.
	 */
	private int isOpen;
	/**
	 * Shown unchanged as the row's repeat-days text.
	 */
	private String repeat;
	private Date createTime;
	private Date lastUpdateTime;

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

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
