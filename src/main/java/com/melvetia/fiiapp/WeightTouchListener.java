package com.melvetia.fiiapp;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.melvetia.utils.PrefUtils;

import java.util.Locale;

/** A tap on the weight popup closes it and sends the wheel's weight (lb converted to kg). */
final class WeightTouchListener implements View.OnTouchListener {

	WeightTouchListener(UpdatePersonalInfoActivity activity) {
		this.activity = activity;
	}

	final UpdatePersonalInfoActivity activity;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		activity.weightPopup.dismiss();
		activity.restoreBackground();
		double weight = ((NumberPicker) view.findViewById(R.id.pop_wheel)).getValue();
		if (TextUtils.isEmpty(PrefUtils.getString(activity, "unit"))) {
			weight = weight / 2.2046;
		}
		activity.pendingText = String.format(Locale.US, "%.1f", weight);
		activity.updateHeight(activity.pendingText);
		return true;
	}
}
