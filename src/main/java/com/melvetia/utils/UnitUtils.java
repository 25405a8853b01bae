package com.melvetia.utils;

import android.text.TextUtils;

import com.melvetia.fiiapp.ObandApplication;

/** The unit setting: an empty "unit" preference means imperial (miles, inches). */
public class UnitUtils {

    public static boolean isImperial() {
        return TextUtils.isEmpty(PrefUtils.getString(ObandApplication.getInstance(), "unit"));
    }
}
