package com.melvetia.device;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One frame, or one 20-byte chunk of it, waiting in CommandQueue.byteRequestQueue for its write.
 * The type is the id of the command it belongs to; acks are matched against it.
 */
public final class CommandPacket {
	private int index;
	private final byte[] data;
	private final BluetoothGattCharacteristic characteristic;

	public CommandPacket(int index, byte[] data, BluetoothGattCharacteristic characteristic) {
		this.index = index;
		this.data = data;
		this.characteristic = characteristic;
	}

	/**
	 * An ack written back to the band. Its index is 0, not -1: the indices of commands not yet
	 * sent are -1, and the mode set from it must not match them.
	 */
	public CommandPacket(byte[] data, BluetoothGattCharacteristic characteristic) {
		this(0, data, characteristic);
	}

	public byte[] getBytes() {
		return data;
	}

	public int getType() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}
}
