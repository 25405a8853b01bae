/*
 * Copies the picked date into the activity's birth fields, then formats it and hands it to
 * updateBirthday.
 */
package com.melvetia.fiiapp;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

/** The picked birthday, kept as "MM/dd/yyyy" and sent as the profile's age range. */
final class BirthdaySetListener implements DatePickerDialog.OnDateSetListener {

	BirthdaySetListener(UpdatePersonalInfoActivity activity) {
		this.activity = activity;
	}

	final UpdatePersonalInfoActivity activity;

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		activity.birthYear = year;
		activity.birthMonth = month;
		activity.birthDay = day;
		// DatePicker months run 0 to 11, hence month + 1; for example 1990, month 2, day 5 gives
		// "03/05/1990".
		activity.birthday = String.format(Locale.US, "%02d/%02d/%04d", month + 1, day, year);
		activity.updateBirthday(activity.birthday);
	}
}
