package com.melvetia.utils;

/**
 * The frame payload checksum: the Crc16 value (digest), or its 2 big-endian bytes as lowercase hex
 * (checksum).
 */
public class DigestUtil {

    public static int digest(byte[] data) {
        return Crc16.calculate(data);
    }

    public static String checksum(byte[] data) {
        return HexUtils.toHexString(HexUtils.toHex(digest(data)));
    }
}
