/*
 * Builds framed command packets for the O2 device: an 8-byte header followed by the command body,
 * capped at 512 bytes.
 */
package com.melvetia.device;

import com.melvetia.utils.DigestUtil;
import com.melvetia.utils.HexUtils;

public final class ObandO2Device extends ObandDevice implements
		Comparable<ObandDevice> {

	public static int TYPE_SYNC = 1;
	public static int TYPE_ALARM = 2;
	public static int TYPE_SPORT = 3;
	public static int TYPE_SLEEP = 4;

	public static int LEVEL_LOW = 1;
	public static int LEVEL_HIGH = 2;

	public enum Response {
		SUCCESS(0), FAIL(1);

		private int value = 0;

		private Response(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}

	// Returns null when the packet would be longer than 512 bytes.
	public static byte[] buildPacket(int cmdType, int parmec, int parm,
			byte[] content) {

		byte[] packet = null;

		// Body layout: cmdType and a zero byte, then parmec, a 2-byte content length and the
		// content; null content counts as length 0.
		byte[] priority = new byte[] { (byte) cmdType, (byte) 0x00 };
		byte[] cmd = null;
		if (content == null) {
			cmd = new byte[3];
			cmd[0] = (byte) parmec;
			byte[] contentLength = ByteUtils.toBytes(0, 2);
			cmd[1] = contentLength[0];
			cmd[2] = contentLength[1];
		} else {
			cmd = new byte[content.length + 3];
			cmd[0] = (byte) parmec;
			byte[] contentLength = ByteUtils.toBytes(content.length, 2);
			cmd[1] = contentLength[0];
			cmd[2] = contentLength[1];
			System.arraycopy(content, 0, cmd, 3, content.length);
		}

		byte[] source = new byte[priority.length + cmd.length];
		System.arraycopy(priority, 0, source, 0, priority.length);
		System.arraycopy(cmd, 0, source, priority.length, cmd.length);

		// Header: 0xab, 0x00, the 2-byte body length, two bytes taken from the hex form of the
		// body's digest, then the 2-byte parm.
		byte[] header = new byte[8];
		header[0] = (byte) 0xab;
		header[1] = (byte) 0x00;
		byte[] sourceLength = ByteUtils.toBytes(source.length, 2);
		header[2] = sourceLength[0];
		header[3] = sourceLength[1];
		byte[] checksum = HexUtils.toHex(DigestUtil.digest(source));
		header[4] = checksum[0];
		header[5] = checksum[1];
		byte[] parmBytes = ByteUtils.toBytes(parm, 2);
		header[6] = parmBytes[0];
		header[7] = parmBytes[1];

		packet = new byte[header.length + source.length];

		// Example: 4 content bytes make a 9-byte body and a 17-byte packet; the limit allows up to
		// 499 content bytes, since 500 gives 8 + 505 = 513.
		if (packet.length > 512) {
			packet = null;

		} else {

			System.arraycopy(header, 0, packet, 0, header.length);
			System.arraycopy(source, 0, packet, header.length, source.length);
		}

		return packet;
	}
}
