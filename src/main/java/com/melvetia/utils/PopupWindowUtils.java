package com.melvetia.utils;

import android.content.Context;
import android.widget.PopupWindow;

/** The drop-down popup, as PopupUtils makes it. */
public class PopupWindowUtils {

	public static PopupWindow createPopupWindow(Context context) {
		return PopupUtils.createPopupWindow(context);
	}
}
