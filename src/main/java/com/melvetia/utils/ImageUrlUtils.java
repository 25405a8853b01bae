package com.melvetia.utils;

import android.content.Context;

import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.network.ApiClient;
import com.melvetia.network.HttpUtils;

import java.io.File;

/** Addresses of stored images on the app's server, and the image upload. */
public class ImageUrlUtils {

	/** The URL of a stored logo: a full URL as it is, else the server's files/ path. */
	public static String getImageUrl(Context context, String userId, String logo, int size) {
		if (logo.startsWith("http://") || logo.startsWith("https://")) {
			return logo;
		}
		return ApiClient.getUrl(context, "files/" + logo);
	}

	/** Uploads the file; returns the name the server stored it under. */
	public static String uploadImage(File file, String type, String account, String fileName)
			throws Exception {
		return HttpUtils.uploadFile(ApiClient.getUrl(ObandApplication.getInstance(), "file/upload"),
				file, type, account, fileName);
	}
}
