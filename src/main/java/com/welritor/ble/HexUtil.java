package com.welritor.ble;

/**
 * Hex text of bytes and ints, upper case, as the Bioland commands and packets are written and read.
 */
public class HexUtil {

    /**
     * At least two digits, so a byte value always takes two characters: 5 gives "05", 188 "BC",
     * 0x1BC "1BC".
     */
    public static String intToHex(int value) {
        return String.format("%02X", value);
    }

    /**
     * Two digits per byte, no separator: {0x12, 0xAB} gives "12AB".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
