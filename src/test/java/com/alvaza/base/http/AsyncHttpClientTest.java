package com.alvaza.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

    /**
     * Notes each success or failure it is told of in results, and counts finished down at the end.
     */
    private static AsyncHttpResponseHandler handler(final List<String> results, final CountDownLatch finished) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                results.add("success");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                results.add("failure");
            }

            @Override
            public void onFinish() {
                finished.countDown();
            }
        };
    }

    /**
     * A screen's requests cancelled while one waits for its answer: the call ends at once, and
     * the handler hears of no success or failure.
     */
    @Test
    public void cancelRequestsAbortsARunningCall() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AsyncHttpClient client = new AsyncHttpClient();
            Context context = RuntimeEnvironment.getApplication();
            List<String> results = Collections.synchronizedList(new ArrayList<String>());
            CountDownLatch finished = new CountDownLatch(1);
            client.AsyncPostJson(context, "http://127.0.0.1:" + server.getLocalPort() + "/list", null,
                    handler(results, finished), "{}");
            // the server takes the call and never answers
            try (Socket call = server.accept()) {
                client.cancelRequests(context, false);
                assertTrue(finished.await(5, TimeUnit.SECONDS));
            }
            assertEquals(Collections.emptyList(), results);
        }
    }

    /**
     * The client shut down while a request waits for its answer: the call ends at once, and the
     * handler hears of no success or failure.
     */
    @Test
    public void shutdownAbortsARunningCall() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AsyncHttpClient client = new AsyncHttpClient();
            List<String> results = Collections.synchronizedList(new ArrayList<String>());
            CountDownLatch finished = new CountDownLatch(1);
            client.AsyncPostJson(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getLocalPort()
                    + "/list", null, handler(results, finished), "{}");
            try (Socket call = server.accept()) {
                client.shutdown();
                assertTrue(finished.await(5, TimeUnit.SECONDS));
            }
            assertEquals(Collections.emptyList(), results);
        }
    }

    /**
     * Two dozen requests started while none is answered: the one past what the pool holds is told
     * to its handler as a failure, and nothing is thrown to the caller.
     */
    @Test
    public void aFullPoolReportsAFailure() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            AsyncHttpClient client = new AsyncHttpClient();
            List<String> results = Collections.synchronizedList(new ArrayList<String>());
            CountDownLatch finished = new CountDownLatch(1);
            for (int i = 0; i < 24; i++) {
                client.AsyncPostJson(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getLocalPort()
                        + "/list", null, handler(results, i == 23 ? finished : new CountDownLatch(1)), "{}");
            }
            assertTrue(finished.await(5, TimeUnit.SECONDS));
            assertEquals(Collections.singletonList("failure"), results);
            client.shutdown();
        }
    }
}
