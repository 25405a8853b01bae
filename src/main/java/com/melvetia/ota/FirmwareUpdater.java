/*
 * Wraps OtaManager's steps under other names; resumeTransfer only goes on if pauseTransfer ran
 * first, and closeConnection closes the GATT link while clearCallbacks only drops the listener.
 */
package com.melvetia.ota;

import java.io.InputStream;

/** OtaManager under the names the O2 upgrade screen calls it by. */
public class FirmwareUpdater extends OtaManager {
	private static FirmwareUpdater instance;

	/**
	 * Its own singleton, a different object from the one OtaManager.getInstance() returns.
	 */
	public static synchronized FirmwareUpdater getInstance() {
		if (instance == null) {
			instance = new FirmwareUpdater();
		}
		return instance;
	}

	public long getFileSize() {
		return getImageSize();
	}

	public void setFirmwareStream(InputStream in) {
		setImage(in);
	}

	public void startUpload() {
		start();
	}

	public void pauseTransfer() {
		pause();
	}

	public void resumeTransfer() {
		prepare();
	}

	public void restartDevice() {
		retry();
	}

	public void stopTransfer() {
		stop();
	}

	public void closeConnection() {
		reset();
	}

	public void clearCallbacks() {
		close();
	}
}
