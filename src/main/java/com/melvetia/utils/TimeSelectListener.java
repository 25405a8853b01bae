package com.melvetia.utils;

/** The start and end time picked in the time dialog. */
public interface TimeSelectListener {
    void onTimeSelected(int startHour, int startMinute, int endHour, int endMinute);
}
