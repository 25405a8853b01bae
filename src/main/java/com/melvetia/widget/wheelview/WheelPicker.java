package com.melvetia.widget.wheelview;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.melvetia.fiiapp.R;

/** The number wheel (R.id.pop_wheel) of a popup; adapter formats its values. */
public class WheelPicker {

	public NumberPicker.Formatter adapter;
	private final NumberPicker wheel;

	public WheelPicker(Activity activity, View view) {
		wheel = (NumberPicker) view.findViewById(R.id.pop_wheel);
	}

	/** Values min..max, starting at min + index. */
	public void initPicker(int min, int max, int index) {
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setFormatter(adapter);
		wheel.setValue(min + index);
	}
}
