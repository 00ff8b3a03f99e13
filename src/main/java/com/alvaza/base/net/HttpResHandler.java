package com.alvaza.base.net;

import com.alvaza.base.http.AsyncHttpResponseHandler;

/**
 * {@link HttpClient} 异步请求的回调
 */
public class HttpResHandler extends AsyncHttpResponseHandler {
}
