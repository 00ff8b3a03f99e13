package com.rd.lib.storage;

import android.os.Environment;

/**
 * State of the external storage.
 */
public class StorageAccess {

    /**
     * Whether the external storage is mounted; with requireWriteAccess it must also be writable.
     */
    public static boolean isAvailable(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return !requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
