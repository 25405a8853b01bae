/*
 * Holds one sport reminder of a user: a window from startHour:startMin to endHour:endMin, an
 * isOpen flag, a spacing value and a repeat string. Its fields match the sport_remind columns; the
 * table's created and updated times have no field here.
 */
package com.melvetia.bean;

public class SportRemindItem {

	private String id;
	private String userId;
	private int startHour;
	private int startMin;
	private int endHour;
	private int endMin;
	private int isOpen;
	/**
	 * An int with no unit fixed here, stored in the INTEGER column spacing.
	 */
	private int spacing;
	/**
	 * Kept as text in column repeat.
	 */
	private String repeat;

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

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMin() {
		return endMin;
	}

	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
}
