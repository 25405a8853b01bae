/*
 * Receives progress counts and a distance value during a sync.
 */
package com.melvetia.device;

public interface SyncCallback {
	void onProgress(int current, int total);

	void onDistance(double speed);
}
