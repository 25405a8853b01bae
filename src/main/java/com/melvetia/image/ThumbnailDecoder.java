package com.melvetia.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;

/** Small thumbnails of image files. */
public class ThumbnailDecoder {

	/** A width x height thumbnail of the image file; null when it cannot be read. */
	public static Bitmap getThumbnail(File file, int kind, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}
}
