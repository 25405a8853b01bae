/*
 * Shows an image from a path or URL through ImageLoaderUtils, with the loading image shown while
 * it arrives; the setters store resource IDs, which stay 0 until set, so they must run before
 * loadImage.
 */
package com.melvetia.image;

import android.content.Context;
import android.widget.ImageView;

import com.melvetia.utils.ImageLoaderUtils;

/** Loads a photo from a path or URL into an ImageView, showing the loading image meanwhile. */
public class PhotoLoader {

	private int loadingImage;
	private int errorImage;
	private int emptyImage;
	private int width;
	private int height;
	private int loadType;

	public PhotoLoader(Context context) {
	}

	public void setImageWidth(int width) {
		this.width = width;
	}

	public void setImageHeight(int height) {
		this.height = height;
	}

	/** 2 = from the network. */
	public void setLoadType(int type) {
		this.loadType = type;
	}

	public void setLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		this.errorImage = resId;
	}

	public void setEmptyImage(int resId) {
		this.emptyImage = resId;
	}

	public void loadImage(ImageView view, String url) {
		// A null or empty URL never reaches the loader; the view gets emptyImage at once.
		if (url == null || url.length() == 0) {
			view.setImageResource(emptyImage);
			return;
		}
		// Of the stored settings, only loadingImage goes into the display options.
		ImageLoaderUtils.displayImage(url, view, new ImageLoaderUtils.DisplayOptions(loadingImage));
	}
}
