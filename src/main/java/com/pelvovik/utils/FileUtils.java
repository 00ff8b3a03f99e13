/*
 * Reads a whole file into a byte array and inherits the base library's file helpers. A missing
 * file throws FileNotFoundException before any stream opens. Data is copied in 1024-byte chunks
 * until read returns -1, and the buffer starts at the file's length, so a 3000-byte file needs no
 * regrowth.
 */
package com.pelvovik.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils extends com.alvaza.base.lib.utils.FileUtils {
    public static byte[] readFileByBytes(String filename)
            throws IOException {
        File file = new File(filename);
        if (!file.exists()) {
            throw new FileNotFoundException(filename);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            if (in != null) {
                try {
                    // An error on close is printed, not rethrown, so bytes already returned still
                    // reach the caller.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bos.close();
        }
    }
}
