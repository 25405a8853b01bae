package com.melvetia.widget.wheelview;

import android.content.Context;
import android.widget.NumberPicker;

/** Makes the value formatter of the number wheels. */
public class WheelAdapterFactory {

	public WheelAdapterFactory(Context context) {
	}

	public NumberPicker.Formatter createAdapter() {
		return new WheelValueFormatter();
	}
}
