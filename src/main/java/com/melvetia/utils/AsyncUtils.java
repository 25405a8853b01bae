package com.melvetia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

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
}
