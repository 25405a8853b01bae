package com.melvetia.device;

import com.melvetia.utils.Crc16;

import java.util.Arrays;

/**
 * Big-endian number packing and the frame tests of the band protocol. A frame starts with an
 * 8-byte header: AB, flags, body length (2), CRC16 of the body (2), sequence (2). Flag 0x10 marks
 * an ack, which is the header alone.
 */
public final class ByteUtils {
	private ByteUtils() {
	}

	/** The low count bytes of value, most significant first. */
	public static byte[] toBytes(long value, int count) {
		byte[] bytes = new byte[count];
		for (int i = count - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}

	/** The bytes as an unsigned big-endian number. */
	public static int toInt(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	public static boolean isAck(byte[] frame) {
		return frame.length == 8 && frame[0] == (byte) 0xAB && (frame[1] & 0x10) != 0;
	}

	/** The header that opens a data frame: the body follows in the next notifications. */
	public static boolean isFirstPacket(byte[] frame) {
		return frame.length >= 8 && frame[0] == (byte) 0xAB && (frame[1] & 0x10) == 0;
	}

	/** Whether header bytes 4-5 hold the CRC16 of the body that follows the header. */
	public static boolean checkCrc(byte[] frame) {
		if (frame == null || frame.length < 8) {
			return false;
		}
		int crc = Crc16.calculate(Arrays.copyOfRange(frame, 8, frame.length));
		return toInt(new byte[] { frame[4], frame[5] }) == (crc & 0xFFFF);
	}
}
