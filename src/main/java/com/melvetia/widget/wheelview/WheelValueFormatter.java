package com.melvetia.widget.wheelview;

import android.widget.NumberPicker;

/** Shows a wheel value as a plain number. */
final class WheelValueFormatter implements NumberPicker.Formatter {

	@Override
	public String format(int value) {
		return String.valueOf(value);
	}
}
