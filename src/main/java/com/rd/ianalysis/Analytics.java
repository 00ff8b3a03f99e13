package com.rd.ianalysis;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * Usage statistics of the SDK's screens: how long each page stays shown, and the events the user
 * sets off. Nothing leaves the device; each record goes to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final HashMap<String, Long> pageStarts = new HashMap<>();

    public static void onPageStart(Context context, String pageName) {
        synchronized (pageStarts) {
            pageStarts.put(pageName, SystemClock.elapsedRealtime());
        }
        Log.i(TAG, "page start: " + pageName + " (" + context.getClass().getSimpleName() + ")");
    }

    /**
     * Ends a page started by onPageStart and logs how long it was shown; a page never started
     * logs no duration.
     */
    public static void onPageEnd(Context context, String pageName) {
        Long start;
        synchronized (pageStarts) {
            start = pageStarts.remove(pageName);
        }
        if (start != null) {
            Log.i(TAG, "page end: " + pageName + ", shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        } else {
            Log.i(TAG, "page end: " + pageName);
        }
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event: " + eventId + " [" + label + "] (" + context.getClass().getSimpleName() + ")");
    }
}
