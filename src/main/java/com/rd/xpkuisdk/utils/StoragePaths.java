package com.rd.xpkuisdk.utils;

import java.io.File;

public class StoragePaths {
    /** The folder the SDK writes its media under. */
    public static String getRootDir() {
        return MediaPathBuilder.getDirectory();
    }

    static File root() {
        return new File(getRootDir());
    }
}
