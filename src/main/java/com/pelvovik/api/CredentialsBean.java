/*
 * Immutable holder for a temporary credential set of secret id, secret key and session token, each
 * set once in the constructor and read through getters.
 */
package com.pelvovik.api;

/**
 * 临时密钥 (secretId, secretKey 与 token)
 */
public class CredentialsBean {

    private final String tmpSecretId;
    private final String tmpSecretKey;
    private final String token;

    public CredentialsBean(String tmpSecretId, String tmpSecretKey, String token) {
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.token = token;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getToken() {
        return token;
    }
}
