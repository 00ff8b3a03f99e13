package com.ve.demo.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The content server's stand-in for a test class, on a free port of this machine, with the demo's setting
 * (content.server, read as the app starts) pointed at it.
 */
public final class LocalContent {

    private static HttpServer sServer;

    private LocalContent() {
    }

    /**
     * The server for a test class's run (its @ClassRule).
     */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                sServer = ContentServer.start(0, new File("stubs/content"));
                System.setProperty("content.server", "http://localhost:" + sServer.getAddress().getPort() + "/");
            }

            @Override
            protected void after() {
                System.clearProperty("content.server");
                sServer.stop(0);
            }
        };
    }

    /**
     * Runs the main looper until condition holds: the lists and downloads answer on worker threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
