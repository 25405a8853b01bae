package com.melvetia.bean;

/** Steps of a friend in one time slice of a day; sorts by end minute. */
public class SportsByDate implements Comparable<SportsByDate> {

	private int startMinute;
	private int endMinute;
	private int data;

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

	public int compareTo(SportsByDate another) {
		return endMinute - another.endMinute;
	}
}
