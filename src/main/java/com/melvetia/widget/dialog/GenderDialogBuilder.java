/*
 * Builds a dialog with no title bar from the gender_dialog layout and gives both the male and
 * female rows the same click listener. That listener has to tell the choices apart by the clicked
 * view.
 */
package com.melvetia.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.melvetia.fiiapp.R;

/** The gender choice dialog; both choices go to the given listener. */
public class GenderDialogBuilder {

	private final Context context;
	private final View.OnClickListener listener;

	public GenderDialogBuilder(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public Dialog build() {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.gender_dialog);
		dialog.findViewById(R.id.select_gender_male_layout).setOnClickListener(listener);
		dialog.findViewById(R.id.select_gender_female_layout).setOnClickListener(listener);
		return dialog;
	}
}
