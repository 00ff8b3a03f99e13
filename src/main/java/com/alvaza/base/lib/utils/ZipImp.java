/*
 * Extracts ZIP archives from Android assets or absolute file paths into a directory, and packs a
 * file or directory tree into a ZIP file. Before extracting, the archive is read once with entry
 * names decoded as GBK, and UTF-8 is used if that pass throws. Entries are then streamed to disk
 * under a per-file size limit and an entry-count limit, and names that resolve outside the
 * destination are skipped. The result is a folder derived from the extracted files' parent
 * folders. Packing walks directories recursively, writes entries only for files, and drops
 * top-level names given in an exclude list.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP 压缩与解压工具
 */
class ZipImp {
    private static final String TAG = "ZipImp";

    private static final String GBK = "GBK";
    private static final String UTF_8 = "UTF-8";

    static String unzip(File src, File dstDir) throws IOException {
        return unzip(src.getAbsolutePath(), dstDir.getAbsolutePath());
    }

    static String unzip(String srcFile, String dstDir) throws IOException {
        // Defaults: no practical size limit per file, and at most 1024 entries.
        return unzip(null, srcFile, dstDir, Integer.MAX_VALUE, 1024);
    }
    
    static String unzip(String srcFile, String dstDir, int maxFileLen, int maxFileNum) throws IOException {
        return unzip(null, srcFile, dstDir, maxFileLen, maxFileNum);
    }


    static String unzip(Context context, String srcFile, String dstDir) throws IOException{
        return unzip(context, srcFile, dstDir, Integer.MAX_VALUE, 1024);
    }

    /**
     * @param srcFile asset:/// 路径或以 / 开头的文件路径
     * @param dstDir  dir path
     * @throws IOException
     */
    static String unzip(Context context, String srcFile, String dstDir, int maxFileLen, int maxFileNum) throws IOException {
        if (TextUtils.isEmpty(srcFile))
            return null;
        // GBK is the default for entry names; it is replaced only by the probe below, which runs
        // only on API level N and above.
        Charset utf8 = Charset.forName(GBK);
        InputStream is = null;
        // Only "asset:" sources (when a Context is given) and paths starting with "/" are read;
        // any other form returns null without opening anything.
        if (srcFile.startsWith("asset:/") && context != null) {
            if (TextUtils.isEmpty(dstDir))
                return null;
            // asset
            srcFile = srcFile.replaceFirst("asset:///", "");
            srcFile = srcFile.replaceFirst("asset://", "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//test gbk or utf8
                // The probe consumes its own stream, so the asset is opened a second time below
                // for the real extraction.
                InputStream isT = context.getAssets().open(srcFile);
                if (isT != null) {
                    utf8 = getType(isT);
                    isT.close();
                }
            }

            is = context.getAssets().open(srcFile);

        } else if (srcFile.startsWith("/")) {
            // 绝对路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//test gbk or utf8
                InputStream isT = new FileInputStream(srcFile);
                utf8 = getType(isT);
                isT.close();
            }

            is = new FileInputStream(srcFile);
        } else {
            // intenal
            return null;
        }
        // A destination is used only when it is an absolute path; otherwise files go next to the
        // archive, e.g. "/sdcard/a.zip" with an empty dstDir extracts into "/sdcard".
        File dir = null;
        if (!TextUtils.isEmpty(dstDir) && dstDir.startsWith("/")) {
            dir = new File(dstDir);
        }
        try {
            if (dir == null) {
                File src = new File(srcFile);
                dir = src.getParentFile();
                if (dir == null) {
                    return null;
                }
            }
            return unzip(is, utf8, dir, maxFileLen, maxFileNum);
        } finally {
            // The caller-level stream is closed here even though the inner unzip also closes the
            // ZipInputStream that wraps it.
            is.close();
        }
    }

    /**
     * Reads every entry header with GBK and returns UTF-8 instead if any exception occurs during
     * that pass; below API level N it always returns GBK.
     */
    private static Charset getType(InputStream isT) {
        Charset utf8 = Charset.forName(GBK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//test gbk or utf8
            ZipInputStream zin = new ZipInputStream(isT, utf8);
            try {
                while (true) {
                    ZipEntry ze = zin.getNextEntry();
                    if (ze == null) {
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "getType: " + e);
                utf8 = Charset.forName(UTF_8);
            }

            try {
                zin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return utf8;

    }

    /**
     * Returns the folder to treat as the extraction root, falling back to dstDir's absolute path
     * when none can be derived. Size and count limits surface as IOException wrapping
     * IllegalStateException.
     */
    static String unzip(InputStream zipIn, Charset charset,File dstDir,int maxFileLen, int maxFileNum) throws IOException {
        ZipInputStream zin = null;
        // The Charset constructor is used only on API level N and above; otherwise the default
        // ZipInputStream constructor is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && charset != null)
            zin = new ZipInputStream(zipIn, charset);
        else
            zin = new ZipInputStream(zipIn);
        String ret=null;
        try {
            ZipEntry ze = null;
            ArrayList<String> arrPathOne=new ArrayList<>();
            // The canonical destination path is computed once and compared against each entry's
            // canonical path, so links and "." segments are resolved before the check.
            final String prefixPath = dstDir.getCanonicalPath();
            byte[] buffer = new byte[4096];
            int bytesReaded;
            int count = 0;

            while ((ze = zin.getNextEntry()) != null) {

                String srcFile = ze.getName();
                File file = new File(dstDir, srcFile);


                // Such entries are logged and skipped, not extracted, and they do not count toward
                // maxFileNum.
                if (srcFile.contains("../")) {
                    Log.e(TAG, "unzip:  SecurityException  zipName: "+srcFile );
                    continue;
                }
                String canonicalPath = file.getCanonicalPath();
                if (!canonicalPath.startsWith(prefixPath)) {
                    Log.e(TAG, "unzip:  SecurityException : "+file.getAbsolutePath()+" canonicalPath:"+ canonicalPath +" dstDirCanonicalPath:"+ prefixPath);
                    continue;
                }

                if (!ze.isDirectory()) {
                    File dstFile = buildFile(file, false);
                    OutputStream out = new FileOutputStream(dstFile);
                    int totalLen=0;
                    try {
                    while ((bytesReaded = zin.read(buffer, 0, buffer.length)) >= 0) {
                        totalLen+=bytesReaded;
                        // With maxFileLen 10000 and a 4096-byte buffer, reads total 4096 and 8192,
                        // then 12288 breaks the loop, leaving 8192 bytes written before the
                        // exception below.
                        if (totalLen>maxFileLen)
                            break;
                        out.write(buffer, 0, bytesReaded);
                    }

                    out.flush();
                    } finally {
                        out.close();
                    }
                    // The check is repeated after the stream is closed so the output file is
                    // released before throwing.
                    if (totalLen>maxFileLen)
                        throw new IllegalStateException("File to be unzipped is huge.");
                    String absolutePath = file.getAbsolutePath();
                    // Parents of files whose path contains "_macosx" (any case) are not recorded,
                    // so they do not affect the returned folder.
                    if (!absolutePath.toLowerCase().contains("_macosx")) {
                        // A trailing "/" is added to each recorded parent; duplicates are kept out
                        // so that each folder is recorded once.
                        String parent = dstFile.getParent()+"/";
                        if (!arrPathOne.contains(parent)) {
                            arrPathOne.add(parent);
                        }
                    }
                } else {
                    buildFile(file, true);
                }

                // Directories and files both count. The check runs after writing, so with
                // maxFileNum 1024 the 1025th entry is written before the throw.
                count++;
                if (count>maxFileNum)
                    throw new IllegalStateException("Too many files");
            }
            int size = arrPathOne.size();
            // The result is the longest common substring of all recorded parents, used only when
            // every recorded parent starts with it.
            // For example, "/d/a/x/" and "/d/a/y/" give "/d/a/".
            if (size>=2) {
                String path=arrPathOne.get(0);
                for (int i = 1; i < size; i++) {
                    String path1 = arrPathOne.get(i);
                    path=getCommonStr(path,path1);
                }
                for (String p : arrPathOne) {
                    if (!p.startsWith(path)) {
                        path = null;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(path))
                    ret=path;
            }else if (size==1){
                ret=arrPathOne.get(0);
            }
            // A common substring can end mid-name, e.g. "/d/ab/" and "/d/ac/" give "/d/a". If no
            // directory "/d/a" exists, its parent "/d/" is returned instead.
            if (!TextUtils.isEmpty(ret)) {
                File dsf=new File(ret);
                if (!dsf.isDirectory()) {
                    ret=dsf.getParent()+"/";
                }
            }
            arrPathOne.clear();
        } catch (Exception e) {
            // Every failure, including the size and count limits, reaches the caller as an
            // IOException.
            throw new IOException(e);
        } finally {
            zin.close();
        }
        // An empty result happens when no file entries were recorded or the common string was not
        // a prefix of every parent.
        if (TextUtils.isEmpty(ret))
            ret=dstDir.getAbsolutePath();
        LogUtil.i(TAG, "unzip:dst->"+ret);
        return ret;
    }

    /**
     * Directories are created with all their parents. For a file, missing parents are created
     * along with an empty ".nomedia" file in the immediate parent, and a failure to create that
     * marker is ignored. No marker is added when the parent already exists.
     */
    static File buildFile(File dst, boolean isDir) {
        File dstFile;
        if (isDir) {
            dst.mkdirs();
            dstFile = dst;
        } else if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
            dstFile = dst;
            File nomedia = new File(dst.getParentFile(), ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                }
            }
            dstFile = new File(dst.getAbsolutePath());
        } else {
            dstFile = dst;
        }
        return dstFile;
    }

    /**
     * Brute-force longest common substring: every substring of the shorter string is tested
     * against the longer one. On ties the first one found is kept, and two strings with nothing in
     * common give "".
     */
    private static String getCommonStr(String str1, String str2) {
        String maxStr = str1;
        String minStr = str2;
        if (str1.length() < str2.length()) {
            maxStr = str2;
            minStr = str1;
        }
        String candidate;
        int length = minStr.length();
        String longest = "";
        for (int i = 0; i < length; i++) {
            for (int j = i + 1; j <= length; j++) {
                candidate = minStr.substring(i, j);
                if (maxStr.contains(candidate)) {
                    if (candidate.length() > longest.length()) {
                        longest = minStr.substring(i, j);
                    }
                }
            }
        }
        return longest;
    }
     // --------------------------zip---------------------------

    private static final int MAX_FILE_LENGTH = Integer.MAX_VALUE;//2G
    private static final int MAX_FILE_NUM = 1024;

    /**
     * 压缩文件
     *
     * @param sourcePath
     * @param dstFile
     */
    static void zip(String sourcePath, String dstFile, String... exclude) throws IOException {
        FileOutputStream out = null;
        ZipOutputStream zipOutputStream = null;
        try {
            File file = new File(dstFile);
            File source = new File(sourcePath);
            out = new FileOutputStream(file);
            zipOutputStream = new ZipOutputStream(out);
            if (source.isFile()) {
                zipFileOrDirectory(zipOutputStream, source, "", null);
            } else {
                File[] files = source.listFiles();
                if (files == null) {
                    throw new IOException("can not list " + sourcePath);
                }
                // When the ZIP name has no dot, children sit at the archive root and rootName is
                // empty.
                String dirName = "";
                String zipName = file.getName();
                if (zipName.contains(".")) {
                    dirName = zipName.substring(0, zipName.lastIndexOf(".")) + "/";
                }
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(zipOutputStream, files[i], dirName, dirName, exclude);
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (zipOutputStream != null) {
                    // The ZipOutputStream is closed before the file stream because closing it
                    // writes the archive's central directory through that stream.
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches only exact entry names: with rootName "out/" and exclude "cache", "out/cache" is
     * excluded but "out/a/cache" is not. A null exclude array or an empty entry name returns
     * false.
     */
    private static boolean isExcludeFile(String entryName, String rootName, String... exclude) {
        boolean ret = false;
        if (exclude != null && !TextUtils.isEmpty(entryName)) {
            boolean isEmpty = TextUtils.isEmpty(rootName);
            for (String s : exclude) {
                if (TextUtils.equals(entryName, isEmpty ? s : (rootName + s))) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * 将文件或目录写入压缩包，目录递归处理，跳过排除的条目
     *
     * @param zipOutputStream
     * @param src             文件或文件夹
     * @param entryName       条目名前缀
     */
    private static void zipFileOrDirectory(ZipOutputStream zipOutputStream, File src, String entryName, String rootName,
                                           String... exclude) throws IOException {
        FileInputStream in = null;
        try {
            entryName = entryName + src.getName();
            ZipEntry zipEntry = null;
            if (isExcludeFile(entryName, rootName, exclude)) {
                // An excluded directory returns before recursion, so its whole subtree is left
                // out.
                return;
            }

            // Directories get no entry of their own, so empty directories do not appear in the
            // archive.
            if (src.isDirectory()) {
                File[] files = src.listFiles();
                if (files == null) {
                    throw new IOException("can not list " + src);
                }
                for (int i = 0; i < files.length; i++) {
                    // A "/" is appended to form child names, e.g. "out/" + "sub" gives children
                    // under "out/sub/".
                    zipFileOrDirectory(zipOutputStream, files[i], entryName + "/", rootName, exclude);
                }
            } else {
                byte[] buffer = new byte[1024 * 4];
                in = new FileInputStream(src);
                zipEntry = new ZipEntry(entryName);
                zipOutputStream.putNextEntry(zipEntry);
                int length = 0;
                while ((length = in.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, length);
                }
                zipOutputStream.closeEntry();
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
