package com.rd.xpk.editor.utils;

import android.util.Log;

/**
 * Loads the editor's native engine once per process.
 */
public final class NativeLoader {
    static final String LIBRARY = "xpkeditor";
    private static boolean loaded = false;
    private static boolean tried = false;

    private NativeLoader() {
    }

    public static synchronized void load() {
        if (tried) {
            return;
        }
        tried = true;
        try {
            System.loadLibrary(LIBRARY);
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("NativeLoader", "load " + LIBRARY + " failed: " + e.getMessage());
        }
    }

    /**
     * Whether the engine is loaded and can be used.
     */
    public static synchronized boolean isInitialized() {
        return loaded;
    }
}
