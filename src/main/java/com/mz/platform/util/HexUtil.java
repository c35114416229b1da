/*
 * Converts between byte arrays and hexadecimal strings, writing upper case and reading either
 * case.
 */
package com.mz.platform.util;

public class HexUtil {

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Masking to 0..15 after the shift stops sign extension of negative bytes; e.g. byte
            // -1 gives "FF".
            hexChars[i * 2] = hexChar((byte) ((b >> 4) & 0xF));
            hexChars[i * 2 + 1] = hexChar((byte) (b & 0xF));
        }

        return new String(hexChars);
    }

    public static byte[] fromHex(String hex) {
        // Null, odd length or any non-hex character returns null; e.g. "0a1F" gives {0x0A, 0x1F}.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int h = hexValue(hex.charAt(i * 2));
            int l = hexValue(hex.charAt(i * 2 + 1));
            if (h == -1 || l == -1) {
                return null;
            }
            bytes[i] = (byte) ((h << 4) | l);
        }

        return bytes;
    }

    private static char hexChar(byte x) {
        // 0–9 map to digits, 10–15 to 'A'–'F'.
        return (char) (x < 10 ? '0' + x : 'A' + (x - 10));
    }

    private static int hexValue(char x) {
        if (x >= '0' && x <= '9') {
            return (x - '0');
        }
        if (x >= 'a' && x <= 'f') {
            return (x - 'a' + 10);
        }
        if (x >= 'A' && x <= 'F') {
            return (x - 'A' + 10);
        }
        // -1 marks a non-hex character, which makes fromHex return null.
        return -1;
    }

}
