/*
 * Converts a string of hex digit pairs into bytes, two characters per byte.
 */
package com.soltebex.util.encrypt;

public abstract class HexUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static byte[] hexStringToBytes(String hexString) {
        // A trailing odd character is ignored, since the length is halved downwards.
        byte[] result = new byte[hexString.length() / 2];
        for (int index = 0; index < result.length; index++) {
            char highNibble = hexString.charAt(index * 2);
            char lowNibble = hexString.charAt((index * 2) + 1);
            // Digits and upper-case A to F map to 0 to 15, so "4F" gives (4 << 4) + 15 = 79.
            int highValue = highNibble >= '0' && highNibble <= '9' ? highNibble - 48 : ((highNibble < 'A' || highNibble > 'F') ? highNibble : (highNibble - 65) + 10);
            int lowValue = lowNibble >= '0' && lowNibble <= '9' ? lowNibble - 48 : ((lowNibble < 'A' || lowNibble > 'F') ? lowNibble : (lowNibble - 65) + 10);
            result[index] = (byte) ((highValue << 4) + lowValue);
        }
        return result;
    }
}
