/*
 * Matches an ObandDevice by comparing its Bluetooth address with the stored string; other objects
 * fall back to identity equality.
 */
package com.melvetia.device;

public final class DeviceAddress {
	public String address;

	@Override
	public final boolean equals(Object o) {
		boolean result;
		if (o instanceof ObandDevice) {
			ObandDevice device = (ObandDevice) o;
			result = address.equals(device.getBluetoothDevice().getAddress());
		} else {
			result = super.equals(o);
		}
		return result;
	}
}
