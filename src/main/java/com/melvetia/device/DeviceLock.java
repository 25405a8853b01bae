package com.melvetia.device;

/**
 * Lock object for the DataSyncManager singleton.
 */
public final class DeviceLock {
}
