/*
 * Static helpers that read, write, copy, move, delete and measure files, where a path may be a
 * plain file, an app asset (prefixed asset:/) or a content Uri opened through a Context. The
 * existence check and text reader pick a branch from that prefix or Uri form, then fall through to
 * File or InputStream overloads that do the real work. Copy helpers report progress on a 0 to 1000
 * scale through IExport2, whose onProgress can stop a copy and have the partial output deleted.
 * Zip work and folder copies are handed to ZipImp and CopyFolderImp.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Movie;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.alvaza.base.gallery.Util;
import com.alvaza.utils.UriUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Passes no Context, so the asset and Uri branches below fall back to CoreUtils.getContext().
     */
    public static boolean isExist(String path) {
        return isExist(null, path);
    }

    public static boolean isExist(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            if (context == null) {
                context = CoreUtils.getContext();
            }
            if (path.startsWith("asset:/") && context != null) {
                path = path.replaceFirst("asset:///", "")
                        .replaceFirst("asset://", "");
                boolean bExist = false;
                InputStream input = null;
                try {
                    AssetManager assetManager = context.getAssets();
                    input = assetManager.open(path);
                    bExist = (input != null);
                } catch (Exception e) {
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                        }
                    }
                }
                return bExist;
            } else if (UriUtils.isUri(path) && context != null) {
                ParcelFileDescriptor pfd = null;
                boolean bExist = false;
                try {
                    // anything after '|' is not part of the uri
                    if (path.contains("|")) {
                        path = path.substring(0, path.indexOf("|"));
                    }
                    // Opening read-only is enough to prove the Uri resolves; a
                    // FileNotFoundException leaves bExist false, and the descriptor is closed in
                    // finally.
                    pfd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
                    bExist = (pfd != null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    Util.closeSilently(pfd);
                }
                return bExist;
            } else {
                // Plain paths land here, and so do asset or Uri paths when no Context could be
                // found.
                return isExist(new File(path));
            }
        }
        return false;
    }

    public static boolean isExist(File file) {
        // An existing but zero-length file counts as absent, as does a null file.
        return ((null != file) && file.exists() && (file.length() > 0));
    }

    public static String readTxtFile(String path) {
        return readTxtFile(null, path);
    }

    /**
     * Unlike isExist, no fallback Context is fetched: with a null context an asset path is treated
     * as an ordinary file path.
     */
    public static String readTxtFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else if (path.startsWith("asset:/") && context != null) {
            try {
                path = path.replaceFirst("asset:///", "")
                        .replaceFirst("asset://", "");
                AssetManager assetManager = context.getAssets();
                InputStream input = assetManager.open(path);
                return readTxtFile(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return readTxtFile(new File(path));
        }
    }

    /**
     * Null, missing and zero-length files give null rather than an empty string.
     */
    public static String readTxtFile(File textfile) {
        if ((null == textfile) || !textfile.exists() || (0 == textfile.length())) {
            return null;
        }
        try {
            return readTxtFile(new FileInputStream(textfile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads UTF-8 lines, joins them with \n and trims the whole result, so line endings become \n
     * and outer blank lines and spaces are dropped; e.g. "  a\r\nb\n\n" returns "a\nb". Returns
     * null on any exception. The caller's stream is closed in every path, so it cannot be reused
     * afterwards.
     */
    private static String readTxtFile(InputStream input) {
        if (null == input) {
            return null;
        }
        InputStreamReader inputR = null;
        BufferedReader bufferedR = null;
        try {
            inputR = new InputStreamReader(input, "UTF-8");
            bufferedR = new BufferedReader(inputR);
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = bufferedR.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            inputR.close();
            bufferedR.close();
            return buffer.toString().trim();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (bufferedR != null) {
                    bufferedR.close();
                }
                if (inputR != null) {
                    inputR.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * The zip helpers below only forward their arguments to ZipImp, where their behaviour and
     * limits are decided.
     */
    public static File buildFile(String zipPath, boolean supperZip) {
        return ZipImp.buildFile(new File(zipPath), supperZip);
    }

    public static File buildFile(File inFile, boolean supperZip) {
        return ZipImp.buildFile(inFile, supperZip);
    }

    public static String unzip(File inFile, File outputPath) throws IOException {
        return ZipImp.unzip(inFile, outputPath);
    }

    public static String unzip(String zipFilePath, String outputPath) throws IOException {
        return ZipImp.unzip(zipFilePath, outputPath);
    }

    public static String unzip(String inputPath, String outputPath, int maxFile,
                               int maxSize) throws IOException {
        return ZipImp.unzip(inputPath, outputPath, maxFile, maxSize);
    }

    public static String unzip(Context context, String assetName, String outputPath)
            throws IOException {
        return ZipImp.unzip(context, assetName, outputPath);
    }

    public static String unzip(Context context, String assetName, String outputPath, int maxFile,
                               int maxSize) throws IOException {
        return ZipImp.unzip(context, assetName, outputPath, maxFile, maxSize);
    }

    public static void zip(String outputPath, String pwd, String... zipinputs) throws IOException {
        ZipImp.zip(outputPath, pwd, zipinputs);
    }

    /**
     * Deletes depth first, because File.delete only removes empty directories. Exceptions are
     * caught and delete results ignored, so parts of a tree may remain after it returns.
     */
    public static void deleteAll(File file) {
        if (null == file || !file.exists()) {
            return;
        }
        try {
            if (file.isFile() || (file.list() != null && file.list().length == 0)) {
                file.delete();
            } else {
                File files[] = file.listFiles();
                if (files != null && file.length() > 0) {
                    for (File f : files) {
                        deleteAll(f);
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAll(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteAll(new File(path));
        }
    }

    /**
     * A null or empty out path returns false without touching the disk.
     */
    public static boolean writeText2File(String text, String out) {
        if (TextUtils.isEmpty(out)) {
            return false;
        } else {
            return writeText2File(text, new File(out));
        }
    }

    /**
     * Replaces any existing content with the UTF-8 bytes of text; text must be non-null, as a null
     * text raises a NullPointerException out of this method after the stream is closed.
     */
    public static boolean writeText2File(String text, File out) {
        FileOutputStream fw = null;
        try {
            fw = new FileOutputStream(out);
            fw.write(text.getBytes("UTF-8"));
            fw.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CoreUtils.closeQuietly(fw);
        }
        return false;
    }

    /**
     * The byte count from available() is the 100% mark; a percent is reported only when it rises
     * and stays below 100, so 100 comes once after the loop. E.g. 10000 bytes read in 4096-byte
     * chunks reports 0, 40, 81, then 100. An IOException triggers onError instead of the final
     * 100.
     */
    @Deprecated
    public static void copyFile(File in, File out, IExport cb) {
        boolean bCb = (cb != null);
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(in);
            fo = new FileOutputStream(out);
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            int lastrate = 0;
            long progress = 0l;
            if (bCb) {
                cb.onProgress(0);
            }
            long availamount = fi.available();
            while ((bytesRead = fi.read(buffer)) != -1) {
                fo.write(buffer, 0, bytesRead);
                if (bCb) {
                    progress += bytesRead;
                    int rate = (int) ((0.0f + progress) / availamount * 100);
                    if (rate > lastrate && rate < 100) {
                        cb.onProgress(rate);
                        lastrate = rate;
                    }
                }
            }
            if (bCb) {
                cb.onProgress(100);
            }
            fi.close();
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (bCb) {
                cb.onError();
            }
        } finally {
            CoreUtils.closeQuietly(fi);
            CoreUtils.closeQuietly(fo);
        }
    }

    /**
     * Top of the IExport2 progress scale, so reports are in tenths of a percent.
     */
    private static final int COPY_FILE_INTERCEPT_MAX = 1000;

    /**
     * Progress callback for syncCopyFile and AsyncCopyFile; returning true from onProgress asks
     * the copy to stop.
     */
    public static interface IExport2 {
        public void onError();

        public boolean onProgress(int progress, int max);
    }

    @Deprecated
    public static interface IExport {
        public void onError();

        public void onProgress(int progress);
    }

    /**
     * Copies on the calling thread. Returns with no callback when either file is null or the
     * source is missing. A rate out of 1000 is reported only when it rises and stays below 1000;
     * e.g. after 4096 of 10000 bytes the rate is 409. If onProgress returns true the loop stops,
     * the partial out file is deleted, and neither the final 1000 nor onError is sent.
     */
    public static void syncCopyFile(File in, File out, final IExport2 export) {
        if (null == in || null == out || !in.exists()) {
            return;
        }
        boolean bCb = (export != null);
        boolean bError = false;
        boolean bIntercept = false;
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(in);
            fo = new FileOutputStream(out);
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            int lastrate = 0;
            long progress = 0l;
            if (bCb) {
                export.onProgress(0, COPY_FILE_INTERCEPT_MAX);
            }
            long availamount = fi.available();
            while ((bytesRead = fi.read(buffer)) != -1) {
                fo.write(buffer, 0, bytesRead);
                if (bCb) {
                    progress += bytesRead;
                    int rate = (int) (((0.0f + progress) / availamount * COPY_FILE_INTERCEPT_MAX));
                    if (rate > lastrate && rate < COPY_FILE_INTERCEPT_MAX) {
                        if (export.onProgress(rate, COPY_FILE_INTERCEPT_MAX)) {
                            bIntercept = true;
                            break;
                        }

                        lastrate = rate;
                    }
                }
            }
            // Deleting a partial copy depends on a callback being present, since only a callback
            // can request the stop.
            if (bCb) {
                if (bIntercept) {
                    deleteAll(out);
                } else {
                    export.onProgress(COPY_FILE_INTERCEPT_MAX, COPY_FILE_INTERCEPT_MAX);
                }
            }

            fi.close();
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            bError = true;
        } finally {
            CoreUtils.closeQuietly(fi);
            CoreUtils.closeQuietly(fo);
        }
        // onError fires after both streams are closed and only for an IOException; a requested
        // stop is not reported as an error.
        if (bCb) {
            if (bError) {
                export.onError();
            }
        }
    }

    /**
     * The folder variants differ only in the flag passed to CopyFolderImp.process: false here,
     * true in AsyncCopyFolder.
     */
    public static void syncCopyFolder(File in, File out, final IExport2 export) {
        new CopyFolderImp(in, out, export).process(false);
    }

    public static void AsyncCopyFolder(final File in, final File out,
                                       final IExport2 export) {
        new CopyFolderImp(in, out, export).process(true);
    }

    /**
     * Runs the copy through ThreadPoolUtils.executeEx. The anonymous runnable keeps its state in
     * fields shared by its callbacks: onStart reports 0, onBackground copies and calls
     * publishProgress, onprogressUpdate forwards each value to the export and records a stop
     * request, and onEnd reports an error, deletes the partial file or reports 1000. Returns
     * without any callback when either file is null or the source is missing.
     */
    public static void AsyncCopyFile(final File in, final File out,
                                     final IExport2 export) {
        if (in == null || out == null || !in.exists()) {
            return;
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            // Set by onprogressUpdate and onBackground and read in onEnd to choose the outcome.
            boolean bCb = (export != null);
            int lastrate = 0;
            boolean bIntercept = false;
            boolean bError = false;

            @Override
            public void onprogressUpdate(int value) {
                if (bCb) {
                    if (export.onProgress(value, COPY_FILE_INTERCEPT_MAX)) {
                        bIntercept = true;
                    }
                }
            }

            @Override
            public void onBackground() {
                FileInputStream fi = null;
                FileOutputStream fo = null;
                try {
                    fi = new FileInputStream(in);
                    fo = new FileOutputStream(out);
                    byte[] buffer = new byte[4096];
                    int bytesRead = 0;
                    long progress = 0l;

                    long availamount = fi.available();
                    while ((bytesRead = fi.read(buffer)) != -1) {
                        fo.write(buffer, 0, bytesRead);
                        if (bCb) {
                            progress += bytesRead;
                            int rate = (int) (((0.0f + progress) / availamount * COPY_FILE_INTERCEPT_MAX));
                            // report only after a small random step to thin out updates
                            if (rate > (lastrate + Math.random() * 3)
                                    && rate < COPY_FILE_INTERCEPT_MAX) {
                                lastrate = rate;
                                publishProgress(rate);
                                // The stop flag is set by onprogressUpdate when the export returns
                                // true, and it is checked here only right after a publish.
                                if (bIntercept) {
                                    break;
                                }
                            }
                        }
                    }
                    fi.close();
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    bError = true;
                } finally {
                    CoreUtils.closeQuietly(fi);
                    CoreUtils.closeQuietly(fo);
                }

            }

            @Override
            public void onStart() {
                if (bCb) {
                    export.onProgress(0, COPY_FILE_INTERCEPT_MAX);
                }
            }

            @Override
            public void onEnd() {
                // An error wins: after an IOException only onError is sent and the partial file is
                // left in place, even if a stop was also requested.
                if (bCb) {
                    if (bError) {
                        export.onError();
                        return;
                    } else if (bIntercept) {
                        deleteAll(out);
                    } else
                        export.onProgress(COPY_FILE_INTERCEPT_MAX, COPY_FILE_INTERCEPT_MAX);
                }
            }
        });
    }

    /**
     * Adds up lengths of regular files through every subfolder; a plain file or missing path
     * returns 0 because listFiles gives null for it. An exception partway keeps the sum gathered
     * so far.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (null == file)
            return 0l;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            try {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size += getFolderSize(fileList[i]);
                    } else {
                        size += fileList[i].length();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    /**
     * Gives the lowercase text after the last dot of an existing file's name, e.g. /sd/Photo.JPG
     * gives jpg and .bashrc gives bashrc. Missing files, directories, and names ending in a dot or
     * lacking one give null.
     */
    public static String getSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        String filename = file.getName();
        if (filename.equals("") || filename.endsWith(".")) {
            return null;
        }
        int index = filename.lastIndexOf(".");
        if (index != -1) {
            return filename.substring(index + 1).toLowerCase(Locale.US);
        } else {
            return null;
        }
    }

    public static String getMimeType(String path) {
        String type = null;
        String suffix = getSuffix(path);
        if (suffix == null) {
            return "file/*";
        }
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        if (!TextUtils.isEmpty(type))
            return type;
        return "file/*";
    }

    /**
     * Keeps the file name and creates the target folder if needed. Callers get the target path,
     * or null when the file could not be renamed there (e.g. another mount point).
     */
    public static String moveFile(String inDir, String outDir) {
        // inDir is the path of the source file itself, not a folder; only regular files are moved.
        File file = new File(inDir);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        if (TextUtils.isEmpty(outDir)) {
            return null;
        }
        File outFolder = new File(outDir);
        if (!outFolder.exists()) {
            outFolder.mkdirs();
        }
        File outFile = new File(outFolder, file.getName());
        if (!file.renameTo(outFile)) {
            return null;
        }
        return outFile.getAbsolutePath();
    }

    /**
     * Moves a tree by copying each regular file byte for byte and then deleting it, recursing into
     * subfolders and deleting each one afterwards. An existing newPath is deleted first, which
     * only succeeds for a file or an empty directory, then created. Returns false if oldPath is
     * not a directory or on an exception at this level; a false result from a nested call is
     * ignored.
     */
    public static boolean moveFiles(String oldPath, String newPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File olddirs = new File(oldPath);
            if (!olddirs.exists() || !olddirs.isDirectory()) {
                return false;
            }

            File directs = new File(newPath); // 创建文件夹路径
            if (directs.exists()) {
                directs.delete();
            }
            directs.mkdirs();

            String[] filePath = olddirs.list();
            for (int i = 0; i < filePath.length; i++) {
                File file;
                if (oldPath.endsWith(File.separator)) {
                    file = new File(oldPath + filePath[i]);
                } else {
                    file = new File(oldPath + File.separator + filePath[i]);
                }
                if (file.isFile()) {
                    fis = new FileInputStream(file);
                    // Each file keeps its name inside newPath, overwriting any file of that name
                    // already there.
                    fos = new FileOutputStream(newPath + "/"
                            + file.getName().toString());
                    byte[] buffer = new byte[8192];
                    int count = 0;

                    while ((count = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.flush();
                    fos.close();
                    fis.close();
                    file.delete();
                } else if (file.isDirectory()) {
                    moveFiles(oldPath + "/" + filePath[i], newPath + "/"
                            + filePath[i]);
                    file.delete();
                }
            }
            // The source root goes last; File.delete only succeeds once every child has been
            // removed.
            if (olddirs.exists()) {
                olddirs.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CoreUtils.closeQuietly(fos);
            CoreUtils.closeQuietly(fis);
        }

        return true;
    }

    /**
     * Creates the parent folder if needed so StatFs is given an existing directory, then reports
     * free space in whole megabytes, rounded down; e.g. 1,572,864,000 bytes gives 1500. An empty
     * path or any exception gives 0.
     */
    public static long getAvailableMB(String path) {
        long availableMegs = 0;
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                StatFs stat = new StatFs(file.getParent());
                availableMegs = stat.getAvailableBytes() / 1024 / 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableMegs;
    }

    /**
     * Reads available() bytes into memory and lets Movie decode them. Returns the duration in
     * milliseconds, or 0 on an IOException or data Movie can't decode. The stream is always closed.
     */
    private static int readGifDuration(InputStream inputStream) {
        int out = 0;
        try {
            int len = inputStream.available();
            byte[] byteArray = new byte[len];
            inputStream.read(byteArray);
            Movie movie = Movie.decodeByteArray(byteArray, 0, len);
            if (movie != null) {
                out = movie.duration();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out;
    }

    /**
     * Content Uris need a Context to be opened through the ContentResolver; other strings are
     * opened as file paths. A source that cannot be opened gives 0.
     */
    public static int readGifDuration(Context pContext, String file) {
        if (UriUtils.isUri(file)) {
            if (null == pContext) {
                Log.e(TAG, "readGifDuration: context is null ... ");
                return 0;
            }
            try {
                return readGifDuration(pContext.getContentResolver().
                        openInputStream(Uri.parse(file)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return readGifDuration(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

}
