package com.melvetia.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes an image file; null when it cannot be read. */
public class BitmapDecoder {

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
