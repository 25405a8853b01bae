package com.melvetia.fiiapp;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.melvetia.utils.PrefUtils;

import java.util.Locale;

/**
 * A tap on the height or weight popup closes it and sends the wheel's value: the height (ft
 * converted to cm) through updateHeight, the weight (lb converted to kg) through updateWeight.
 */
final class WheelTouchListener implements View.OnTouchListener {

	WheelTouchListener(UpdatePersonalInfoActivity activity, boolean weight) {
		this.activity = activity;
		this.weight = weight;
	}

	final UpdatePersonalInfoActivity activity;
	final boolean weight;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		(weight ? activity.weightPopup : activity.heightPopup).dismiss();
		activity.restoreBackground();
		double value = ((NumberPicker) view.findViewById(R.id.pop_wheel)).getValue();
		if (TextUtils.isEmpty(PrefUtils.getString(activity, "unit"))) {
			value = value / (weight ? 2.2046 : 0.0328084);
		}
		activity.pendingText = String.format(Locale.US, weight ? "%.1f" : "%.0f", value);
		if (weight) {
			activity.updateWeight(activity.pendingText);
		} else {
			activity.updateHeight(activity.pendingText);
		}
		return true;
	}
}
