package com.melvetia.fiiapp;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.melvetia.utils.PrefUtils;

import java.util.Locale;

/** A tap on the height popup closes it and sends the wheel's height (ft converted to cm). */
final class HeightTouchListener implements View.OnTouchListener {

	HeightTouchListener(UpdatePersonalInfoActivity activity) {
		this.activity = activity;
	}

	final UpdatePersonalInfoActivity activity;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		activity.heightPopup.dismiss();
		activity.restoreBackground();
		double height = ((NumberPicker) view.findViewById(R.id.pop_wheel)).getValue();
		if (TextUtils.isEmpty(PrefUtils.getString(activity, "unit"))) {
			height = height / 0.0328084;
		}
		activity.pendingText = String.format(Locale.US, "%.0f", height);
		activity.updateAge(activity.pendingText);
		return true;
	}
}
