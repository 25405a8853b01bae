package com.melvetia.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.TimePicker;

import com.melvetia.fiiapp.R;

/** OK of the time dialog: reports the start and end times and closes the dialog. */
final class TimeDialogOkListener implements View.OnClickListener {

	TimeDialogOkListener(Dialog dialog, TimeSelectListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	final Dialog dialog;
	final TimeSelectListener listener;

	@Override
	public void onClick(View v) {
		TimePicker start = (TimePicker) dialog.findViewById(R.id.time_dialog_start);
		TimePicker end = (TimePicker) dialog.findViewById(R.id.time_dialog_end);
		dialog.dismiss();
		listener.onTimeSelected(start.getCurrentHour(), start.getCurrentMinute(),
				end.getCurrentHour(), end.getCurrentMinute());
	}
}
