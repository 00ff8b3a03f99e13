package com.pelvovik.api;

/**
 * 语音识别的临时密钥: 每次上传前在工作线程里取一次
 */
public interface TokenCallback {

    /**
     * @return 临时密钥, null 时使用固定的 secretId/secretKey
     */
    CredentialsBean getToken();
}
