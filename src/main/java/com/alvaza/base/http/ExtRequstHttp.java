/*
 * Builds and runs one blocking OkHttp POST and reports the outcome either by return value or
 * through an AsyncHttpResponseHandler. doMake wraps execute with the callback sequence. execute
 * checks the inputs, chooses a JSON or form body, adds the headers, and registers the Call with
 * the owning AsyncHttpRequest so it can be cancelled. It then runs the call on the current thread.
 * Any problem, including an HTTP status outside 2xx, surfaces as an IOException. doMake rethrows
 * it only when there is no handler.
 */
package com.alvaza.base.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 执行一个 POST 请求（OkHttp）：有字符串内容时以 json 发送，表单参数拼到地址上；只有表单参数时以表单发送
 */
public class ExtRequstHttp {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * @param owner   异步请求，非空时登记本次 Call 以便取消
     * @param client  OkHttpClient
     * @param header  请求头
     * @param request 地址与参数
     * @param handler 非空时回调 onStart、onSuccess / onFailure、onFinish
     * @return 返回内容；失败时（有 handler）返回 null
     * @throws IOException 没有 handler 时，网络异常或返回码不是 2xx
     */
    public static String doMake(AsyncHttpRequest owner, OkHttpClient client, ArrayList<NameValuePair> header,
                                ExtUriRequest request, AsyncHttpResponseHandler handler) throws IOException {
        if (handler != null) {
            handler.onStart();
        }
        try {
            String result = execute(owner, client, header, request);
            // If the owner was cancelled while the call ran, the result is still returned but
            // onSuccess is skipped.
            if (handler != null && (owner == null || !owner.isCancelled())) {
                handler.onSuccess(result);
            }
            return result;
        } catch (IOException e) {
            if (handler == null) {
                throw e;
            }
            // A cancelled request also fails here, because cancelHttp aborts the call or setCall
            // refuses it. That failure is not reported, so a cancelled request gets only onStart
            // and onFinish.
            if (owner == null || !owner.isCancelled()) {
                handler.onFailure(e, e.getMessage());
            }
            return null;
        } finally {
            // onFinish runs after success, after a reported failure, and after a cancellation.
            // With no handler the finally block does nothing and the exception propagates.
            if (handler != null) {
                handler.onFinish();
            }
        }
    }

    private static String execute(AsyncHttpRequest owner, OkHttpClient client, ArrayList<NameValuePair> header,
                                  ExtUriRequest request) throws IOException {
        if (client == null) {
            throw new IOException("no http client");
        }
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            throw new IOException("url is empty");
        }
        HttpUrl httpUrl = HttpUrl.parse(request.getUrl());
        if (httpUrl == null) {
            throw new IOException("url is invalid: " + request.getUrl());
        }
        ArrayList<NameValuePair> params = request.getParams();
        String paramStr = request.getParamStr();
        RequestBody body;
        // When the JSON content is non-null, it becomes the body and any params move into the
        // query string. For example, url /api with params a=1 and paramStr "{}" posts "{}" to
        // /api?a=1.
        if (paramStr != null) {
            if (params != null && params.size() > 0) {
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                for (NameValuePair pair : params) {
                    // Pairs that are null or have a null key are skipped here, in the form body
                    // and in the headers.
                    if (pair != null && pair.getKey() != null) {
                        urlBuilder.addQueryParameter(pair.getKey(), pair.getValue());
                    }
                }
                httpUrl = urlBuilder.build();
            }
            body = RequestBody.create(JSON, paramStr);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (pair != null && pair.getKey() != null) {
                        // Form fields with a null value are sent as an empty string.
                        form.add(pair.getKey(), pair.getValue() != null ? pair.getValue() : "");
                    }
                }
            }
            body = form.build();
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).post(body);
        if (header != null) {
            for (NameValuePair pair : header) {
                // A header is added only when both its key and its value are non-null.
                if (pair != null && pair.getKey() != null && pair.getValue() != null) {
                    builder.addHeader(pair.getKey(), pair.getValue());
                }
            }
        }
        Call call = client.newCall(builder.build());
        if (owner != null) {
            // setCall returns false when cancelHttp already ran. Throwing here makes the request
            // fail before anything is sent.
            if (!owner.setCall(call)) {
                throw new IOException("canceled");
            }
        }
        // Blocks the current thread until the response arrives, or throws if the call is cancelled
        // or the network fails.
        Response response = call.execute();
        try {
            ResponseBody responseBody = response.body();
            // The body is read before the status check, so an error response's text becomes part
            // of the exception message. A missing body reads as an empty string.
            String content = responseBody != null ? responseBody.string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("ResponseCode:" + response.code() + " " + content);
            }
            return content;
        } finally {
            // Closing in finally releases the connection whether the content was returned or an
            // exception was thrown.
            response.close();
        }
    }
}
