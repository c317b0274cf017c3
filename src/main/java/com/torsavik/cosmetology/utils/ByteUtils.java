package com.torsavik.cosmetology.utils;

/**
 * Frame helpers for the device protocol.
 */
public class ByteUtils {

    /**
     * The frame's check byte: XOR of every byte before the last one. Callers pass the whole frame
     * and store the result in its last byte, so the check covers header, length, command and data.
     */
    public static byte byteXOR(byte[] bytes) {
        byte check = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            check ^= bytes[i];
        }
        return check;
    }

    /**
     * Upper-case hex, two digits a byte, separated by spaces, e.g. "66 BB 01". null gives "".
     */
    public static String byteArrayTo16String(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
