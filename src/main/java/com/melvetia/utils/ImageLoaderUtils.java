package com.melvetia.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melvetia.fiiapp.R;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from file paths and http URLs into ImageViews on a background thread, with a memory
 * cache by URL.
 */
public class ImageLoaderUtils {

    /** The image shown while loading and when loading fails. */
    public static class DisplayOptions {
        final int placeholder;

        public DisplayOptions(int placeholder) {
            this.placeholder = placeholder;
        }
    }

    static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    static Handler mainHandler;

    public static void init(Application application) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DisplayOptions getDefaultOptions() {
        return new DisplayOptions(R.drawable.defaultphotoicon);
    }

    public static void removeFromCache(String url) {
        synchronized (cache) {
            cache.remove(url);
        }
    }

    public static void displayImage(String url, ImageView view, DisplayOptions options) {
        view.setTag(R.id.image_loader_url, url);
        Bitmap cached;
        synchronized (cache) {
            cached = cache.get(url);
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(options.placeholder);
        new ImageLoadThread(url, view).start();
    }

    /** Decodes the image of a file path or URL; null when it cannot be read. */
    static Bitmap load(String url) {
        try {
            if (!url.contains("://")) {
                return BitmapFactory.decodeFile(url);
            }
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
