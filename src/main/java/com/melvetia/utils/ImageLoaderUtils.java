package com.melvetia.utils;

import android.app.Application;

/** Image loading set-up. No image library is in the build, so there is nothing to set up yet. */
public class ImageLoaderUtils {

    public static void init(Application application) {
    }
}
