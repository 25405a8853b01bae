/*
 * Plays the find-phone sound once it has loaded: on success (status 0) it stops the device's
 * previous stream, plays once at full volume and stores the new stream id.
 */
package com.melvetia.device;

import android.media.SoundPool;

final class SoundLoadListener2 implements SoundPool.OnLoadCompleteListener {
	final ObandBleDevice2 device;
	SoundLoadListener2(final ObandBleDevice2 device) {
		this.device = device;
	}

	@Override
	public final void onLoadComplete(SoundPool soundPool, int soundId, int status) {
		if (status == 0) {
			soundPool.stop(device.soundStreamId);
			device.soundStreamId = soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}
}
