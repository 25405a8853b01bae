package com.melvetia.utils;

import android.content.DialogInterface;

/** The confirm dialog's buttons: OK to onConfirm, Cancel to onCancel. */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {

	ConfirmDialogListener(DialogCallback callback) {
		this.callback = callback;
	}

	final DialogCallback callback;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			callback.onConfirm();
		} else {
			callback.onCancel();
		}
	}
}
