/*
 * Runnable that runs one HTTP request on a worker thread and lets another thread cancel it. run
 * passes the client, headers, request and handler to ExtRequstHttp.doMake, which registers its
 * OkHttp Call here through setCall before executing it. cancelHttp sets the flag and cancels any
 * Call already registered. setCall, isCancelled and cancelHttp share this object's monitor, so a
 * cancel that lands before setCall makes setCall return false and the call is never executed.
 */
package com.alvaza.base.http;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 在线程池中执行的一个请求，可用 {@link #cancelHttp()} 取消
 */
public class AsyncHttpRequest implements Runnable {

    private final OkHttpClient mClient;
    private final ArrayList<NameValuePair> mHeader;
    private final ExtUriRequest mRequest;
    private final AsyncHttpResponseHandler mHandler;
    private Call mCall;
    private boolean mCancelled = false;

    public AsyncHttpRequest(OkHttpClient client, ArrayList<NameValuePair> header, ExtUriRequest request,
                            AsyncHttpResponseHandler handler) {
        mClient = client;
        mHeader = header;
        mRequest = request;
        mHandler = handler;
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        try {
            // A null handler is replaced by an empty one, so doMake reports errors through
            // callbacks instead of throwing.
            ExtRequstHttp.doMake(this, mClient, mHeader, mRequest,
                    mHandler != null ? mHandler : new AsyncHttpResponseHandler());
        } catch (IOException e) {
            // 有 handler 时 doMake 不抛出
            e.printStackTrace();
        }
    }

    /**
     * 登记正在执行的 Call
     *
     * @return false 已取消
     */
    synchronized boolean setCall(Call call) {
        if (mCancelled) {
            return false;
        }
        // The call is stored under the lock, so a later cancelHttp can see it and abort it.
        mCall = call;
        return true;
    }

    synchronized boolean isCancelled() {
        return mCancelled;
    }

    /**
     * 取消：正在执行的连接被中断，不再回调成功或失败
     */
    public synchronized void cancelHttp() {
        mCancelled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
