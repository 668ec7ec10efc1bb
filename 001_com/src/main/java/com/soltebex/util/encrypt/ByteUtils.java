/*
 * Combines four bytes into a big-endian int, so bytes 0x01, 0x02, 0x03, 0x04 give 0x01020304.
 */
package com.soltebex.util.encrypt;

public abstract class ByteUtils {
    public static int composeInt(byte b1, byte b2, byte b3, byte b4) {
        return ((b1 << 24) | ((b2 & 255) << 16) | ((b3 & 255) << 8) | (b4 & 255));
    }

    public static int bytesToInt(byte[] bytes) {
        return composeInt(bytes[0], bytes[1], bytes[2], bytes[3]);
    }
}
