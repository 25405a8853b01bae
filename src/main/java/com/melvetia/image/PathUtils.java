package com.melvetia.image;

import android.text.TextUtils;

/** Checks of image paths. */
public class PathUtils {

	public static boolean isEmpty(String path) {
		return TextUtils.isEmpty(path);
	}
}
