package com.melvetia.ota;

/**
 * What the firmware upload tells the upgrade screen, in the order it happens: version read,
 * stream ready, upload started, bytes written, image received (in progress), image valid (done),
 * awaiting the band's restart, finished; cancelled when the band refuses a step, reboot required
 * when the phone's Bluetooth link fails.
 */
public interface OtaListener {
	void onVersionRead(String version, int value);

	void onStreamReady();

	void onUpgradeStarted();

	void updateProgress(long bytes);

	void markInProgress();

	void markUpgradeDone();

	void markAwaitingDevice();

	void onUpgradeFinished();

	void onUpgradeCancelled();

	void onRebootRequired();
}
