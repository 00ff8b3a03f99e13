package com.alvaza.base.http;

/**
 * 异步请求的回调，按需重写。调用顺序：onStart，然后 onSuccess 或 onFailure，最后 onFinish（在请求线程）
 */
public class AsyncHttpResponseHandler {

    /**
     * 请求开始
     */
    public void onStart() {
    }

    /**
     * 请求成功（HTTP 2xx）
     *
     * @param content 返回内容
     */
    public void onSuccess(String content) {
    }

    /**
     * 请求失败
     *
     * @param error   异常
     * @param content 错误信息
     */
    public void onFailure(Throwable error, String content) {
    }

    /**
     * 请求结束（成功或失败之后）
     */
    public void onFinish() {
    }
}
