/*
 * Static hashing helpers. One gives SHA-256 digests as hex text, and the other gives raw
 * HMAC-SHA256 bytes. The checked crypto exceptions are rethrown as unchecked
 * IllegalStateException.
 */
package com.pelvovik.mvp.model;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名: SHA-256 与 HMAC-SHA256
 */
public class Sign {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @return 小写十六进制
     */
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops the sign bits of negative bytes: 0xAB (-85) gives
            // indexes 10 and 11, which is "ab".
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return out;
    }

    public static String sha256Hex(byte[] data) {
        try {
            // A 32-byte digest becomes a 64-character string.
            return new String(encodeHex(MessageDigest.getInstance("SHA-256").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hmac256(byte[] key, String msg) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null or empty key makes SecretKeySpec throw IllegalArgumentException, which this
            // catch does not handle.
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            // The result is raw bytes, not hex, so it can be fed back in as the key of another
            // hmac256 call or passed to encodeHex.
            return mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
