/*
 * initViews decodes the file and keeps its centre square in cropped, and onClick writes that same
 * bitmap to a timestamped file in the cache directory. If the decode or the write fails, the
 * activity shows a toast and finishes without setting a result.
 */
package com.melvetia.fiiapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the image at extra "PATH" to its centre square and shows it; OK saves it as a JPEG and
 * answers RESULT_OK with its path in "PATH".
 */
public class CropImageActivity extends BaseActivity implements ActivityCallback, View.OnClickListener {

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.cropimagetxt);
		setContentLayout(R.layout.cropimage_layout, this);
	}

	@Override
	public void initViews() {
		Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("PATH"));
		if (source == null) {
			ToastUtils.show(R.string.getpicturefailtxt);
			finish();
			return;
		}
		// The side is the shorter edge, and the offsets centre the square. A 400x300 image gives
		// side 300, x offset 50 and y offset 0.
		int side = Math.min(source.getWidth(), source.getHeight());
		cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
				(source.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.cropimage_img)).setImageBitmap(cropped);
		findViewById(R.id.cropimage_okbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The millisecond timestamp gives each saved crop its own file name.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("PATH", file.getAbsolutePath()));
		} catch (Exception e) {
			ToastUtils.show(R.string.getpicturefailtxt);
		}
		// This also runs after a failed write, when no result was set, so the caller gets the
		// default RESULT_CANCELED.
		finish();
	}
}
