package com.melvetia.utils;

/** Byte helpers of the frame builders. */
public class ByteUtils {

    /** The low 16 bits of value as 2 bytes, big-endian. */
    public static byte[] toBytes(int value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }
}
