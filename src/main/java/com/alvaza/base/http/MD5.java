/*
 * Computes MD5 digests as 32 lowercase hex characters. String input is hashed as its UTF-8 bytes,
 * and a null string is hashed like an empty one.
 */
package com.alvaza.base.http;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（32位小写十六进制）
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5(String str) {
        if (str == null) {
            str = "";
        }
        return getMD5(str.getBytes(Charset.forName("UTF-8")));
    }

    public static String getMD5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Converts the checked lookup failure into an unchecked exception, so callers need no
            // try block.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255. For example, byte -1 becomes 255, whose
            // high and low nibbles are both 15 and give "ff".
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(chars);
    }
}
