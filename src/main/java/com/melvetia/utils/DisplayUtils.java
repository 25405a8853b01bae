package com.melvetia.utils;

import android.content.Context;

/** Density conversion. */
public class DisplayUtils {

    /** dp to whole pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
