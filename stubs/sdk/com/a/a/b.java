/*
 * STAND-IN for the analytics library that FriendsFragment calls under its shrunk name com.a.a.b
 * (not served by any registry): a(page) marks a page as shown (onResume) and b(page) as left
 * (onPause), the only calls the app makes. No analytics service is reachable here, so nothing is
 * recorded or sent.
 */
package com.a.a;

public final class b {

	public static void a(String page) {
	}

	public static void b(String page) {
	}
}
