/*
 * Turns the photo dialog's choice into a camera or gallery request whose result comes back to the
 * activity's onActivityResult under that request code.
 */
package com.melvetia.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/** The photo dialog's choices: 0 takes a photo (request 3023), 1 picks one (request 3021). */
final class PhotoChoiceListener implements DialogInterface.OnClickListener {

	PhotoChoiceListener(Activity activity, PhotoSelectListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	final Activity activity;
	final PhotoSelectListener listener;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			// The listener learns the path before the camera starts, because EXTRA_OUTPUT makes
			// the camera write the shot to this file; the millisecond timestamp name keeps
			// separate shots apart.
			File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					System.currentTimeMillis() + ".jpg");
			listener.onPhotoPicked(file.getAbsolutePath());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, 3023);
		} else {
			// Any index other than 0 opens the gallery picker.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 3021);
		}
	}
}
