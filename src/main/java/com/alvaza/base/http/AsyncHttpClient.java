/*
 * Queues HTTP calls made through one OkHttpClient onto a bounded thread pool, and remembers which
 * of them each Android Context started so they can be cancelled together. Each public send method
 * wraps its URL and body in an ExtUriRequest and passes it to the private sendRequest. That method
 * submits an AsyncHttpRequest, then stores the future under its context and the request under its
 * future. cancelRequests and shutdown walk those two maps to abort calls. Both maps hold their
 * keys weakly, so an entry can vanish once its context or future is no longer referenced
 * elsewhere.
 */
package com.alvaza.base.http;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class AsyncHttpClient {

    /**
     * Ten threads stay alive even when idle, and the pool grows toward 15 only once the queue is
     * full.
     */
    private final int CORE_POOL_SIZE = 10;
    private final int MAX_POOL_SIZE = 15;
    /**
     * The pool reads this as seconds, so threads beyond the core ten end after 5000 idle seconds.
     */
    private final int KEEP_ALIVE_TIME = 5000;
    /**
     * Core threads fill first, then this queue, then extra threads up to 15. So 10 + 8 + 5 = 23
     * requests can be in flight, and the 24th is rejected: its handler is told of the failure.
     */
    private final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(8);

    /**
     * Counter used only in thread names, so threads are numbered 0, 1, 2 in the order they are
     * created.
     */
    private final AtomicInteger integer = new AtomicInteger();
    private ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "com.alvaza.base.http.AsyncHttpClient thread:"
                    + integer.getAndIncrement());
        }
    };
    private OkHttpClient okClient;
    /**
     * Filled only by setHeader and handed out as the same live list by getHeader.
     */
    private ArrayList<NameValuePair> header = new ArrayList<>();
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, threadFactory);
    /**
     * Futures are held weakly, so one that finishes and is dropped by the pool reads as null and
     * is skipped when cancelling.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> requestMap =
            new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
    /**
     * The request each tracked future runs: the pool wraps it, so the future alone can't abort its call.
     */
    private final Map<Future<?>, AsyncHttpRequest> httpRequests = new WeakHashMap<Future<?>, AsyncHttpRequest>();

    public AsyncHttpClient() {
        super();

        // Connecting, reading and writing may each take up to 20 seconds before the call fails.
        okClient = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }



    public OkHttpClient getRdHttpClient() {
        return this.okClient;
    }

    /**
     * Replaces the whole list, and a null array just empties it. Elements are added as given, so a
     * null pair is kept.
     */
    public void setHeader(NameValuePair... param) {
        header.clear();
        if (param != null) {
            for (NameValuePair p : param) {
                header.add(p);
            }
        }
    }

    public void setHeader(ArrayList<NameValuePair> param) {
        header.clear();
        if (param != null) {
            for (int i = 0, count = param.size(); i < count; i++) {
                header.add(param.get(i));
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up here.
     */
    public ArrayList<NameValuePair> getHeader() {
        return header;
    }

    /**
     * 发送异步Post请求
     *
     * @param url
     * @param httpResponseHandler
     * @param param
     */
    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler httpResponseHandler, ArrayList<NameValuePair> header, NameValuePair... param) {
        sendRequest(context, header, new ExtUriRequest(url, param), httpResponseHandler);

    }

    /**
     * 发送异步POST请求
     *
     * @param url
     * @param httpResponseHandler
     * @param map
     */
    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler httpResponseHandler, ArrayList<NameValuePair> header, HashMap<String, String> map) {

        // The map's entries become form pairs in the map's own iteration order.
        sendRequest(context, header, new ExtUriRequest(url, map), httpResponseHandler);

    }


    /**
     * 发送异步Post请求。
     *
     * @param httpResponseHandler
     * @param param
     */
    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler httpResponseHandler, ArrayList<NameValuePair> header, ArrayList<NameValuePair> param) {
        sendRequest(context, header, new ExtUriRequest(url, param), httpResponseHandler);
    }

    /**
     * 可以将字符串形式的Json发送。
     *
     * @param context
     * @param url
     * @param formData
     * @param paramStr
     * @param header
     * @param httpResponseHandler
     */
    public void sendRequest(Context context, String url, ArrayList<NameValuePair> formData, String paramStr, ArrayList<NameValuePair> header, AsyncHttpResponseHandler httpResponseHandler) {
        // The string body and the form pairs are both kept on this one request.
        ExtUriRequest request = new ExtUriRequest(url, paramStr);
        request.setFormData(formData);

        sendRequest(context, header, request, httpResponseHandler);
    }

    public void AsyncPostJson(Context context, String url, ArrayList<NameValuePair> header, AsyncHttpResponseHandler httpResponseHandler, String paramStr) {
        sendRequest(context, header, new ExtUriRequest(url, paramStr), httpResponseHandler);
    }

    /**
     * The header argument goes to the request, not the list set by setHeader. A null context still
     * runs the request, but cancelRequests can never reach it. If submit is rejected, the handler
     * hears of a failure on the caller's thread and nothing is registered.
     */
    private void sendRequest(Context context, ArrayList<NameValuePair> header, ExtUriRequest uriRequest, AsyncHttpResponseHandler httpResponseHandler) {

        // The request is built before submit so that the same object can be stored in httpRequests
        // for cancelHttp.
        AsyncHttpRequest httpRequest = new AsyncHttpRequest(okClient, header, uriRequest, httpResponseHandler);
        Future<?> request;
        try {
            request = threadPool.submit(httpRequest);
        } catch (RejectedExecutionException e) {
            if (httpResponseHandler != null) {
                httpResponseHandler.onFailure(e, e.getMessage());
                httpResponseHandler.onFinish();
            }
            return;
        }

        if (context != null) {

            // The first request for a context creates its list and later ones append to it, so one
            // list may hold many futures.
            List<WeakReference<Future<?>>> requestList = requestMap.get(context);
            if (requestList == null) {
                requestList = new LinkedList<WeakReference<Future<?>>>();
                requestMap.put(context, requestList);
            }
            requestList.add(new WeakReference<Future<?>>(request));
            httpRequests.put(request, httpRequest);

        }
    }

    /**
     * 取消与该context关联的全部请求
     *
     * @param context
     * @param mayInterruptIfRunning
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // A null context is ignored, since sendRequest never tracks requests sent without one.
        if (context == null) {
            return;
        }
        List<WeakReference<Future<?>>> requestList = null;
        try {

            requestList = requestMap.get(context);
            if (requestList != null) {


                for (WeakReference<Future<?>> requestRef : requestList) {
                    Future<?> request = requestRef.get();
                    if (request != null) {
                        // Only requests still found in httpRequests get their network call aborted
                        // and are taken out of the pool's queue. submit returns a FutureTask, so
                        // the cast to Runnable holds, and remove drops a task that has not started
                        // yet.
                        AsyncHttpRequest requestTmp = httpRequests.get(request);

                        if (requestTmp != null) {
                            requestTmp.cancelHttp();

                            threadPool.remove((Runnable) request);
                        }
                        // The future is cancelled whether or not its request was found, so a
                        // queued task will not start later.
                        request.cancel(mayInterruptIfRunning);
                    }
                }
            }
            // Dropping the context's list means a second call finds nothing. If an exception
            // escapes the loop, this line is skipped and the list stays.
            requestMap.remove(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭全部http请求
     */
    public void shutdown() {

        // Walks every context's list the same way cancelRequests does, but always interrupts
        // running threads.
        Set<Map.Entry<Context, List<WeakReference<Future<?>>>>> allRequests = requestMap.entrySet();
        try {
            Iterator<Map.Entry<Context, List<WeakReference<Future<?>>>>> iter = allRequests.iterator();


            List<WeakReference<Future<?>>> requestList;
            while (iter.hasNext()) {
                Map.Entry<Context, List<WeakReference<Future<?>>>> entry = iter.next();
                requestList = entry.getValue();


                for (WeakReference<Future<?>> requestRef : requestList) {
                    Future<?> request = requestRef.get();
                    if (request != null) {
                        AsyncHttpRequest requestTmp = httpRequests.get(request);

                        if (requestTmp != null) {
                            requestTmp.cancelHttp();
                            threadPool.remove((Runnable) request);
                        }
                        request.cancel(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the tracking is cleared; the pool is not shut down, so new sends still run.
        requestMap.clear();

    }
}
