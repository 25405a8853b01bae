package com.melvetia.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Popup windows of the app's drop-down menus. */
public class PopupUtils {

	/** A focusable popup, sized to its content, that closes on a touch outside it. */
	public static PopupWindow createPopupWindow(Context context) {
		PopupWindow popup = new PopupWindow(context);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		return popup;
	}
}
