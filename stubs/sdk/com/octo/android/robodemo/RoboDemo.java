/*
 * STAND-IN for RoboDemo (com.octo.android.robodemo; Maven Central has no jar of it): whether the
 * user asked never to see a guide again. The choice is kept in the "default" preferences under
 * the guide's id.
 */
package com.octo.android.robodemo;

import android.app.Activity;
import android.content.Context;

public final class RoboDemo {

	public static boolean isNeverShowAgain(Activity activity, String demoActivityId) {
		return activity.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean(demoActivityId, false);
	}
}
