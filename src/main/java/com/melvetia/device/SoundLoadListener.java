/*
 * Plays the find-phone sound once SoundPool has loaded it, and keeps the stream id on the shared
 * device.
 */
package com.melvetia.device;

import android.media.SoundPool;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final ObandBleDevice device;

	SoundLoadListener(ObandBleDevice device) {
		super();
		this.device = device;
	}

	public final void onLoadComplete(SoundPool pool, int sampleId, int status) {
		// Status 0 means the load succeeded. The earlier stream is stopped, then the sound plays
		// once at full volume.
		if (status == 0) {
			pool.stop(device.soundStreamId);
			device.soundStreamId = pool.play(sampleId, 1, 1, 0, 0, 1);
		}
	}
}
