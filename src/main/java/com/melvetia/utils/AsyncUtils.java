package com.melvetia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvetia.fiiapp.R;

/** The app's dialogs. */
public class AsyncUtils {

	/** A progress dialog (layout progress_dialog) showing message; not shown yet. */
	public static Dialog createProgressDialog(Context context, String message,
			DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_dialog);
		((TextView) dialog.findViewById(R.id.tip_dialog_msg)).setText(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/**
	 * The shown guidance dialog (layout setting_dialog): title, text, a "don't ask again" box and
	 * two buttons; each listener closes the dialog itself.
	 */
	public static Dialog showDialog(Context context, View.OnClickListener settingListener,
			View.OnClickListener okListener, CompoundButton.OnCheckedChangeListener checkListener,
			int titleId, int subtitleId, int checkboxId, int settingTextId, int okTextId) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.setting_dialog);
		((TextView) dialog.findViewById(R.id.setting_dialog_title)).setText(titleId);
		((TextView) dialog.findViewById(R.id.setting_dialog_subtitle)).setText(subtitleId);
		CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.setting_dialog_checkbox);
		checkBox.setText(checkboxId);
		checkBox.setOnCheckedChangeListener(checkListener);
		Button setting = (Button) dialog.findViewById(R.id.setting_dialog_setting);
		setting.setText(settingTextId);
		setting.setOnClickListener(settingListener);
		Button ok = (Button) dialog.findViewById(R.id.setting_dialog_ok);
		ok.setText(okTextId);
		ok.setOnClickListener(okListener);
		dialog.show();
		return dialog;
	}

	/** A shown dialog with title, message, an OK button (okText) and Cancel. */
	public static Dialog showConfirmDialog(Context context, String message, String title,
			String okText, DialogCallback callback) {
		ConfirmDialogListener listener = new ConfirmDialogListener(callback);
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}

	/**
	 * Offers camera or gallery. The camera is told the file path first (request 3023), the
	 * gallery answers with a picked image (request 3021); both start from the Activity.
	 */
	public static Dialog showPhotoDialog(Context context, PhotoSelectListener listener) {
		return new AlertDialog.Builder(context).setItems(R.array.photo_choices,
				new PhotoChoiceListener((Activity) context, listener)).show();
	}

	public static Dialog showTimeDialog(Activity activity, TimeSelectListener listener) {
		return showTimeDialog(activity, listener, 9, 0, 18, 0);
	}

	/**
	 * The shown time dialog (layout time_dialog): start and end time pickers, the day buttons
	 * btn_monday...btn_sunday (the caller handles them) and OK, which reports the times.
	 */
	public static Dialog showTimeDialog(Activity activity, TimeSelectListener listener,
			int startHour, int startMinute, int endHour, int endMinute) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.time_dialog);
		TimePicker start = (TimePicker) dialog.findViewById(R.id.time_dialog_start);
		TimePicker end = (TimePicker) dialog.findViewById(R.id.time_dialog_end);
		start.setIs24HourView(true);
		end.setIs24HourView(true);
		start.setCurrentHour(startHour);
		start.setCurrentMinute(startMinute);
		end.setCurrentHour(endHour);
		end.setCurrentMinute(endMinute);
		dialog.findViewById(R.id.time_dialog_ok).setOnClickListener(
				new TimeDialogOkListener(dialog, listener));
		dialog.show();
		return dialog;
	}
}
