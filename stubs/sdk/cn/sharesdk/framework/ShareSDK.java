/*
 * STAND-IN for ShareSDK (cn.sharesdk.framework, not served by any registry): the sharing library's
 * start and stop, the only calls the app makes. No sharing platform is reachable here, so there is
 * nothing to set up or release.
 */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
