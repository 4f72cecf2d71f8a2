package com.calnovo.baselibrary.util;

/**
 * Byte/hex conversions for the device protocol.
 */
public class ByteUtils {

    /**
     * @return each byte as two upper-case hex digits, joined by separator ("AA AA 0F")
     */
    public static String toHexString(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Parses a hex string, two digits per byte ("0a1B" -> {0x0A, 0x1B}). Null gives no bytes.
     */
    public static byte[] stringToBytes(String s) {
        if (s == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
