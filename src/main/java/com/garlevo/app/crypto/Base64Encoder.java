/*
 * Computes an MD5 digest of a string and renders it as uppercase hex, which is 32 characters for
 * the 16-byte digest.
 */
package com.garlevo.app.crypto;

import java.security.MessageDigest;

/**
 * MD5 摘要，输出大写十六进制字符串
 */
public class Base64Encoder {
    private static final String[] HEX_DIGITS = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    public Base64Encoder() {
    }

    public static String md5(String source) {
        return md5(source, "utf-8");
    }

    public static String md5(String source, String charset) {
        try {
            String text = new String(source);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null or empty charset falls back to the platform default encoding. An unknown
            // charset or a null source ends in the catch and yields null.
            if (charset == null || "".equals(charset)) {
                return toHex(digest.digest(text.getBytes()));
            }
            return toHex(digest.digest(text.getBytes(charset)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < bytes.length; ++i) {
            buffer.append(byteToHex(bytes[i]));
        }

        return buffer.toString();
    }

    private static String byteToHex(byte value) {
        int digit = value;
        // Java bytes are signed, so adding 256 maps -1 to 255. That splits into a high digit of 15
        // and a low digit of 15, giving "FF".
        if (value < 0) {
            digit = value + 256;
        }

        int high = digit / 16;
        digit %= 16;
        return HEX_DIGITS[high] + HEX_DIGITS[digit];
    }
}
