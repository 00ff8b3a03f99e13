/*
 * Downloads one URL on a pool thread with HttpURLConnection into a temporary ".io" file, then
 * renames it to a path built from the URL's MD5 and an extension. Progress, success, failure and
 * cancellation reach the listener on the main thread. DownFile resets per-run state and schedules
 * downloadFileTask, which counts the attempt and calls onHttpUrlConnection. That method follows
 * redirects by calling downloadFileTask again and passes errors to onRepeatdo, which waits and
 * retries while the attempt counter allows. The worker checks cancellation through canDoWhile
 * before connecting, after each buffer read and before the final rename.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.HttpUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadUtils {
    private String TAG = "DownLoadUtils";

    private IDownFileListener mListener;
    private String mUrl; //下载路径
    private long mTaskId;
    /**
     * Compared as mRepeatIndex <= 3 after downloadFileTask has already incremented it, so with
     * DownFile starting at 1 a run makes at most three connection attempts, redirect hops
     * included: 1→2, 2→3, 3→4, and at 4 the check fails.
     */
    private final int REPEATMAXCOUNT = 3;// 失败重试最大次数
    private Context mContext;
    /**
     * These what codes choose the branch in mHandler; a progress message carries the percent in
     * arg2 and the task id in obj.
     */
    private final int MSG_PROGRESS = 8000;//下载过程中

    /**
     * Sent only when the listener is an IDownListener, because the handler casts the listener to
     * that type.
     */
    private final int MSG_FAILED_NET = -8000; //下载失败：网络错误
    public static final int RESULT_NET_UNCONNECTED = -1;
    private final int MSG_CANCLED = -8001;//取消
    private final int MSG_SUCCESSED = 2000; //下载成功

    /**
     * cancelItem belongs to this instance. forceCancelAll raises the shared count, which cancels
     * every download started before it. DownFile clears cancelItem and takes the current count.
     */
    private volatile boolean cancelItem = false;// 取消单个
    private static volatile int sCancelAllCount = 0;
    private int mCancelAllCount;

    /**
     * Zero or less lets onHttpUrlConnection take the length from the response headers instead.
     */
    private long mSize;

    /**
     * Minimum percent step between progress callbacks; readData needs pos >= itemPos + mInterval.
     */
    private int mInterval = 1;
    private int mRepeatIndex = 1;
    private String strExtension;
    private boolean bisPost = false;
    /**
     * Minimum milliseconds between progress callbacks, measured against System.currentTimeMillis
     * in readData.
     */
    private int itemTime = 40;
    private long fileLength = 0;


    @Deprecated
    public DownLoadUtils(long taskId, String url, String strExtension) {
        // A null context makes getDownLoadFileNameForSdcard return null unless the extension is an
        // absolute path, and skips the User-Agent and network checks.
        this(null, taskId, url, strExtension);
    }

    public DownLoadUtils(Context context, long taskId, String url, String strExtension) {
        // Keeps the application context, so no shorter-lived context is held by the instance.
        mContext = null == context ? null : context.getApplicationContext();
        mTaskId = taskId;
        mUrl = url;
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = mUrl.replace(" ", "").trim();
        } else {
            // An empty URL is only logged here; DownFile later reports it through Canceled.
            LogUtil.e(TAG, "DownLoadUtils param url:" + url);
        }
        // Either a file extension or, when it starts with '/', a full target path used as is.
        this.strExtension = strExtension;
    }

    /**
     * 下载方式
     *
     * @param post true 为post；false为get。
     */
    public void setMethod(boolean post) {
        // Read on every attempt, and onHttpUrlConnection may toggle it after a 405 or clear it
        // after a 411, so the method can change between retries.
        bisPost = post;


    }

    /**
     * 下载设置
     *
     * @param filelength 下载文件长度，为0时候自适应
     * @param inteval    下载进度步长，(1,100)
     * @param time       进度回调间隔
     */
    public void setConfig(long filelength, int inteval, int time) {
        mSize = filelength;
        // Only 2..99 apply: the step becomes 100 / inteval, e.g. 20 gives 5 percent; 1 or 100
        // leave mInterval unchanged.
        if (inteval > 1 && inteval < 100) {
            mInterval = 100 / inteval;
        }
        // Unlike setItemTime, the value is not clamped, so zero or a negative value is stored as
        // given.
        itemTime = time;

    }

    /**
     * 设置下载进度返回间隔 1 - 20
     *
     * @param inteval
     */
    public void setInterval(int inteval) {
        // Clamps to 1..20, e.g. 0 becomes 1 and 50 becomes 20.
        mInterval = Math.min(20, Math.max(1, inteval));
    }

    /**
     * 单次进度回调间隔 50 - 1000
     *
     * @param time
     */
    public void setItemTime(int time) {
        itemTime = Math.min(1000, Math.max(50, time));
    }

    /**
     * 要下载文件的大小。DownFile后可获取
     *
     * @return
     */
    public long getContentLength() {
        // Stays 0 until onHttpUrlConnection reads the headers; it is -1 when no size was
        // configured and the response has no Content-Length.
        return fileLength;
    }

    /**
     * 设置取消所有任务：谨慎需要时可以使用 会取消此前开始的所有任务。
     */
    public static synchronized void forceCancelAll() {
        // synchronized keeps the increment atomic across callers, and volatile lets running tasks
        // see the new count at their next canDoWhile check.
        sCancelAllCount++;
    }

    /**
     * 取消单个任务
     */
    public void setCancel() {
        // Takes effect at the next canDoWhile check, e.g. after the current buffer read, not at
        // once.
        cancelItem = true;
    }

    /**
     * Creates the folder and an empty .nomedia marker; failures of either are ignored, so a later
     * write failure goes to the retry path.
     */
    private void checkPath(File file) {
        //创建文件夹
        if (!file.exists()) {
            file.mkdirs();
        }
        //添加nomedia,避免图库重复扫描
        File fileNoMad = new File(file, ".nomedia");
        if (!fileNoMad.exists()) {
            try {
                fileNoMad.createNewFile();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Builds <app external Downloads>/<MD5 of url>_.<ext>, e.g. ext "apk" gives "<md5>_.apk" in
     * that folder.
     */
    private String getDownLoadFileNameForSdcard(String url, String strExtension) {
        if (!TextUtils.isEmpty(strExtension) && strExtension.startsWith("/"))
            return strExtension;


        if (null != mContext) {
            File fileSub = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            checkPath(fileSub);
            String strFileTmpPath = new File(fileSub.getAbsolutePath(),
                    String.format("%s_.%s", MD5.getMD5(url), strExtension)).toString();

            return strFileTmpPath;
        } else {
            return null;
        }
    }

    /**
     * 下载文件
     */
    public void DownFile(IDownFileListener listener) {
        // Resets per-run state so the instance can be started again; the snapshot makes only
        // forceCancelAll calls made after this point cancel this run.
        mRepeatIndex = 1;
        cancelItem = false;
        mCancelAllCount = sCancelAllCount;
        mListener = listener;
        // With a null listener nothing is scheduled or reported.
        if (null != mListener) {

            if (!TextUtils.isEmpty(mUrl)) {
                String surl = mUrl.toLowerCase();
                // A case-insensitive prefix test, so "https" and "ftps" URLs also pass.
                if (surl.startsWith("http".toLowerCase()) || surl.startsWith("ftp".toLowerCase())) {

                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A cancel may arrive while the task waits in the pool, so it is
                            // checked before connecting.
                            if (!canDoWhile()) {
                                mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();
                                return;
                            }
                            // Reset because readData reports only percentages higher than this
                            // value.
                            progress = 0;
                            downloadFileTask();
                        }
                    });

                    return;
                }

            }

            // Reached for an empty URL or one with another scheme.
            LogUtil.e(TAG, "DownFile: url is error,url: " + mUrl);
            mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();


        }
    }


    private void onHttpUrlConnection() {
        HttpURLConnection httpUrlConnection = null;
        InputStream inputStream = null;
        File fileTmpPath = null;
        try {
            httpUrlConnection = HttpUtils.getHttpUrlConnection(mUrl);
            //消息头
            httpUrlConnection.setDoInput(true);//设置输入输出流
            httpUrlConnection.setDoOutput(false);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestProperty("Content-type",
                    "application/x-java-serialized-object");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext != null) {
                //use WebView user agent
                try {
                    String str = WebSettings.getDefaultUserAgent(mContext);
                    httpUrlConnection.setRequestProperty("User-Agent", str);
                } catch (Exception e) {
                    Log.w(TAG, "onHttpUrlConnection: " + e);
                }
            }
            httpUrlConnection.setRequestMethod(bisPost ? "POST" : "GET");
            httpUrlConnection.setRequestProperty("connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Charsert", "UTF-8");
            if (bisPost) {
                // only a request with a body streams it (a GET with it set can't be sent)
                httpUrlConnection.setChunkedStreamingMode(0);
            }

            // Connect timeout is 100 s and read timeout 300 s.
            httpUrlConnection.setConnectTimeout(100 * 1000);
            httpUrlConnection.setReadTimeout(300000);
            // Redirects are handled below so that each hop counts against REPEATMAXCOUNT.
            httpUrlConnection.setInstanceFollowRedirects(false);

            httpUrlConnection.connect();
            final int responseCode = httpUrlConnection.getResponseCode();
            LogUtil.i(TAG, "downloadFileTask: responseCode:" + responseCode + " mUrl:" + mUrl);
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == 307 || responseCode == 308) {// 判断301/302/303/307/308跳转
                final String reUrl = httpUrlConnection
                        .getHeaderField("Location");// 获取新地址

                LogUtil.i(TAG, "downloadFileTask: redirectUrl " + reUrl);
                // A hop uses an attempt because downloadFileTask increments mRepeatIndex; the
                // finally block disconnects this connection only after the nested call returns.
                if (reUrl != null && !reUrl.isEmpty() && mRepeatIndex <= REPEATMAXCOUNT) {
                    // ************重定向处理***************
                    mUrl = reUrl;
                    downloadFileTask();
                    return;
                }
                // Lands in the catch block, which hands over to onRepeatdo.
                throw new Exception("redirect:" + responseCode + " url:" + mUrl);
            }
            // Codes outside 200..399 change the next attempt and then throw into the retry path.
            if (responseCode < 200 || responseCode >= 400) {
                if (responseCode == 405) {
                    // 切换请求方式
                    bisPost = bisPost ? false : true;
                } else if (responseCode == 411) {
                    // 改用GET
                    bisPost = false;
                } else if (responseCode == 404 || responseCode == 502) {
                    // 8 is above REPEATMAXCOUNT, so onRepeatdo makes no further attempt for 404 or
                    // 502.
                    mRepeatIndex = 8;
                }
                if (null != httpUrlConnection)
                    throw new Exception("responscode:" + responseCode + " url:" + mUrl);
                else
                    return;
            }

            // Uses mUrl after any redirect, so the file name hashes the final URL.
            final String strFilePath = getDownLoadFileNameForSdcard(mUrl,
                    strExtension);
            // Without a target path the run ends with Canceled and is not retried.
            if (TextUtils.isEmpty(strFilePath)) {
                LogUtil.w(TAG, "onHttpUrlConnection: " + strFilePath);
                mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();
                return;
            }


            // Only a finished read is renamed onto the final path, so a partial download never
            // replaces it.
            fileTmpPath = getDownLoadTmpFile(strFilePath);


            inputStream = httpUrlConnection.getInputStream();


            // A configured size takes priority over the header length.
            if (mSize <= 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    fileLength = httpUrlConnection.getContentLengthLong();
                else
                    fileLength = httpUrlConnection.getContentLength();
            } else
                fileLength = mSize;

            // readData also returns true when a cancel stops the loop, so canDoWhile is checked
            // again to tell completion from cancel.
            if (!readData(inputStream, fileLength, fileTmpPath)) {
                // 文件写入失败 重试
                onRepeatdo();
            } else if (canDoWhile()) {
                File newFile = new File(strFilePath);
                if (newFile.exists())
                    newFile.delete();
                if (fileTmpPath.renameTo(newFile)) {
                    // 下载完毕
                    mHandler.obtainMessage(MSG_SUCCESSED, new TaskSuccess(mTaskId, newFile.getAbsolutePath())).sendToTarget();
                } else {
                    LogUtil.i(TAG, "renameto failed:" + fileTmpPath.getAbsolutePath() + " targetFile:" + newFile.getAbsolutePath());
                    // A failed rename counts as a failed attempt.
                    onRepeatdo();
                }
            } else {
                //取消操作
                LogUtil.i(TAG, "onHttpUrlConnection: " + isCancelAll() + " " + cancelItem);
                mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();
                // Removes the partial temporary file after a cancel.
                fileTmpPath.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // 异常后释放连接并重试
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
                httpUrlConnection = null;
            }
            onRepeatdo();

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }
    }


    /**
     * Carries id and path in one message object for MSG_SUCCESSED.
     */
    private class TaskSuccess {
        private long id;
        private String path;

        public TaskSuccess(long id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /**
     * A leftover .io file is deleted and recreated empty before readData writes to it.
     */
    private File getDownLoadTmpFile(String strFilePath) {
        // 定义临时文件
        File fileTmpPath = new File(strFilePath + ".io");

        if (fileTmpPath.exists()) { //有文件要删除
            try {
                fileTmpPath.delete();
                fileTmpPath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileTmpPath;
    }

    /**
     * 文件下载方法
     */
    private void downloadFileTask() {
        LogUtil.i(TAG, "downloadFileTask:" + mUrl + " >" + bisPost);
        // Incremented before connecting, so the first attempt after DownFile sees 2.
        mRepeatIndex++;
        onHttpUrlConnection();

    }

    /**
     * Method readData() 将HttpURLConnection返回的Stream转化为文件
     *
     * @param stream      InputStream
     * @param filePath    File
     * @param contentSize long 0时自适应
     */
    private boolean readData(InputStream stream, long contentSize, File filePath) {
        FileOutputStream fos = null;// 输出到文件
        int repositSize = -1;// 每次读取后存放容器中的内容大小
        try {
            byte[] buf = new byte[1024 * 4];
            fos = new FileOutputStream(filePath);
            long totalSize = 0;
            int pos = 0;
            long time = 0;
            final long contSize = contentSize;
            int itemPos = 0;
            // Cancellation is checked after each read, so at most one more 4 KB buffer is written
            // after a cancel.
            while ((repositSize = stream.read(buf)) != -1 && canDoWhile()) {

                //total finish length
                totalSize += repositSize;
                fos.write(buf, 0, repositSize);

                // Percent of contSize, e.g. 1,048,576 of 4,194,304 bytes gives 25; with contSize 0
                // the float division is Infinity and pos becomes Integer.MAX_VALUE, with -1 it is
                // negative.
                pos = (int) (totalSize * 100 / (contSize + 0.0f));

                //update UI by progress step and time
                if (pos >= (itemPos + mInterval) && System.currentTimeMillis() - time > itemTime && pos > progress && progress < 100) {
                    progress = pos;
                    time = System.currentTimeMillis();
                    itemPos = pos;
                    // Drops any progress message still queued, so the main thread gets only the
                    // newest value.
                    mHandler.removeMessages(MSG_PROGRESS);
                    mHandler.obtainMessage(MSG_PROGRESS, 0, progress, mTaskId).sendToTarget();

                }
            }

            fos.flush();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fos)
                    fos.close();
            } catch (IOException e) {

            }
        }

        // false makes onHttpUrlConnection call onRepeatdo.
        return false;
    }

    /**
     * 下载失败后的处理
     */
    private void onRepeatdo() {

        // When CoreUtils.checkNetworkInfo returns 0 the run ends without a retry: an IDownListener
        // gets onFailed, any other listener gets Canceled.
        if (mContext != null && CoreUtils.checkNetworkInfo(mContext) == 0) {
            if (mListener instanceof IDownListener && canDoWhile()) {
                mHandler.obtainMessage(MSG_FAILED_NET, 0, RESULT_NET_UNCONNECTED,
                        mTaskId).sendToTarget();
            } else {
                LogUtil.i(TAG, "onRepeatdo:  " + mListener);
                mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();

            }
        } else {
            if (mRepeatIndex <= REPEATMAXCOUNT && canDoWhile()) {
                try {
                    // Blocks the pool thread for one second; the retry then runs as a nested call
                    // on the same stack.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                downloadFileTask();
            } else {
                LogUtil.i(TAG, "onRepeatdo:  mRepeatIndex:" + mRepeatIndex);
                // Ends the run with Canceled when attempts are used up or the run was cancelled.
                mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();
            }
        }
    }

    /**
     * 可以继续流程
     *
     * @return
     */
    private boolean canDoWhile() {

        return !isCancelAll() && !cancelItem;
    }

    private boolean isCancelAll() {
        // e.g. snapshot 2 and shared count 3 after one forceCancelAll.
        return mCancelAllCount != sCancelAllCount;
    }

    /**
     * Last reported percent; set only by the worker and reset to 0 at the start of each run.
     */
    private int progress;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever pool
     * thread sent the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    mListener.onProgress((Long) msg.obj, msg.arg2);
                    break;
                case MSG_FAILED_NET:
                    ((IDownListener) mListener).onFailed((Long) msg.obj, RESULT_NET_UNCONNECTED);
                    break;
                case MSG_CANCLED:
                    mListener.Canceled((Long) msg.obj);
                    break;
                case MSG_SUCCESSED:
                    TaskSuccess taskSuccess = (TaskSuccess) msg.obj;
                    mListener.Finished(taskSuccess.id, taskSuccess.path);
                    break;
            }

        }

    };

    /**
     * okhttp interceptor that follows one 301 or 302 by sending the request again to the Location
     * header; a second redirect is returned as it is.
     */
    class RedirectInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response originRes = chain.proceed(request);
            final int code = originRes.code();
            LogUtil.i(TAG, "intercept: " + code);
            if (code == 302 || code == 301) {
                String reUrl = originRes.headers().get("Location");
                LogUtil.i(TAG, "intercept: " + reUrl);
                request = request.newBuilder()
                        .url(reUrl)
                        .build();
                originRes = chain.proceed(request);
            }
            return originRes;

        }
    }
}
