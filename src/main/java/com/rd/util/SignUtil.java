/*
 * Hashes the UTF-8 bytes of the text and writes each of the 20 digest bytes as two hex digits,
 * giving 40 characters.
 */
package com.rd.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: the SHA-1 digest of the signed text, as lower-case hex.
 */
public class SignUtil {

    public static String sign(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The 0xff mask stops negative bytes from sign-extending, and %02x keeps a leading
                // zero, so 0x0a becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-1, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
