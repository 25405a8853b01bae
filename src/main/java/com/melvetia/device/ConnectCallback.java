package com.melvetia.device;

import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;

/**
 * Items arrive as each hour or segment is decoded, and onDataSynced arrives on the end packet
 * (on connect for the upgrade screens).
 */
public interface ConnectCallback {

	public abstract void onDisconnected();

	public abstract void onError(String errorCode, String message);

	public abstract void onDataSynced();

	abstract void onSleepItem(SleepItem sleepItem);

	abstract void onSportItem(SportItem sportItem);
}
