package com.melvetia.cropimage;

import android.text.TextUtils;

import java.io.File;

/** Checks of the image path handed to the crop screen. */
public class CropUtils {

	/** True when there is no path or no file at it. */
	public static boolean isInvalidPath(String path) {
		return TextUtils.isEmpty(path) || !new File(path).isFile();
	}
}
