package com.melvetia.utils;

import android.content.Context;
import android.content.Intent;

/** Screen helpers. */
public class ActivityUtils {

    public static void startActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    /** dp to whole pixels (same as DisplayUtils.dip2px). */
    public static int dpToPx(Context context, int dp) {
        return DisplayUtils.dip2px(context, dp);
    }
}
