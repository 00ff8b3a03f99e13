/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and writes the 20-byte digest as 40 lowercase hex
 * characters. A null input is hashed as the empty string.
 */
package com.alvaza.base.net;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA1 摘要（40位小写十六进制），用于请求签名
 */
public class SHA1 {

    public static String toSHA1(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xFF maps the signed byte to 0..255, so -1 gives "ff" and not "ffffffff".
                String hex = Integer.toHexString(b & 0xFF);
                // Pads values below 16: 0x0a gives "a", so a '0' is put in front to make "0a".
                if (hex.length() < 2) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a required MessageDigest algorithm on Java platforms.
            throw new IllegalStateException(e);
        }
    }
}
