/*
 * Each instance runs twice: first as its own thread to decode the URL and store the bitmap in the
 * shared cache, then posted back to the main handler to set it on the view.
 */
package com.melvetia.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvetia.fiiapp.R;

/** Loads one image for ImageLoaderUtils and shows it if the view still wants this URL. */
final class ImageLoadThread extends Thread {

    ImageLoadThread(String url, ImageView view) {
        this.url = url;
        this.view = view;
    }

    private final String url;
    private final ImageView view;
    private Bitmap bitmap;

    @Override
    public void run() {
        // A null bitmap marks the background pass; a failed load posts nothing, so the placeholder
        // stays.
        if (bitmap == null) {
            bitmap = ImageLoaderUtils.load(url);
            if (bitmap != null) {
                synchronized (ImageLoaderUtils.cache) {
                    ImageLoaderUtils.cache.put(url, bitmap);
                }
                ImageLoaderUtils.mainHandler.post(this);
            }
        } else if (url.equals(view.getTag(R.id.image_loader_url))) {
            view.setImageBitmap(bitmap);
        }
    }
}
