// Stands in for the live-session service of the rd licence server, which a build without that
// server can't reach: a released session is only written down here and to the log.
package com.rd.auth;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class LiveSession {
    private static final Set<String> released = new HashSet<>();

    /**
     * Ends the live session with that id, so that a new live address may be asked for.
     */
    public static synchronized void release(String liveId) {
        if (released.add(liveId)) {
            Log.i("LiveSession", "released live session " + liveId);
        }
    }
}
