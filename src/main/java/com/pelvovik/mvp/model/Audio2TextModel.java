/*
 * Turns an audio file into recognised text through a remote speech-recognition HTTP API.
 * startParseAudio resets the poll counter and the cancel flag, then uploadAudio reads the file and
 * wraps it as base64 in a CreateRecTask body. On a ThreadPoolUtils worker it optionally refreshes
 * temporary credentials, creates the task, and polls DescribeTaskStatus through findText every 2.5
 * seconds for at most 30 attempts. Every request goes through onHttp, which signs it with
 * TC3-HMAC-SHA256 using secretId and secretKey. The outcome, or a known error code, reaches
 * IAudioAutoRecognitionCallBack in onEnd, and mCancel stops polling between attempts.
 */
package com.pelvovik.mvp.model;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelvovik.api.CredentialsBean;
import com.pelvovik.api.TokenCallback;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.bean.FindText;
import com.pelvovik.utils.FileUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.VideoConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Audio2TextModel {

    /**
     * 任务创建未推送接口调用次数超额
     */
    public static final String ERROR_USER_HAS_NO_FREE_AMOUNT = "FailedOperation.UserHasNoFreeAmount";
    /**
     * Error code matched in a failed create-task response and reported as errorMsg when the
     * service returns it.
     */
    public static final String ERROR_SECRET_ID_NOT_FOUND = "AuthFailure.SecretIdNotFound";
    /**
     * Reported as errorMsg, with a null result, whenever the task ends after cancel was called.
     */
    public static final String ERROR_USER_CANCEL_LOADING = "Cancel AI";


    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * Also used in the signed canonical headers and sent as the Host header; its first label gives
     * the service name in the credential scope.
     */
    private static final String HOST = "asr.tencentcloudapi.com";
    /**
     * The server's address, a setting of the host (SdkService.initSpeechRecognition); by default the service itself.
     */
    private static String sServer = "https://" + HOST;
    private static final String REQ_POST = "POST";
    private static final String TAG = "Audio2TextModel";
    /**
     * Sent as the X-TC-Version header.
     */
    private static final String VERSION = "2019-06-14";

    /**
     * Action names sent in the X-TC-Action header.
     */
    public static final String X_TC_CREATE_TASK = "CreateRecTask";

    public static final String X_TC_TASK_STATUS = "DescribeTaskStatus";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Written by cancel and read by the worker loop and onEnd; volatile makes the write visible to
     * the worker thread.
     */
    private volatile boolean mCancel = false;
    /**
     * Poll attempt counter shared by the loop in uploadAudio and by findText, which increments it
     * and jumps it to 1000 on success.
     */
    private int nIndex = 0;
    private OkHttpClient mOkHttpClient = null;
    private TokenCallback mTokenCallback;
    /**
     * Temporary credentials from mTokenCallback; when present they override secretId and secretKey
     * and add the X-TC-Token header.
     */
    private CredentialsBean mCredentialsBean;
    private IAudioAutoRecognitionCallBack mRecognitionCallBack;
    private String secretId;
    private String secretKey;

    public Audio2TextModel(String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    /**
     * With this constructor, the keys come from the token callback at the start of each task.
     */
    public Audio2TextModel(TokenCallback tokenCallback) {
        this.mTokenCallback = tokenCallback;
    }

    public static void setServer(String server) {
        sServer = server;
    }

    /**
     * Because callBack is kept in a field, a second call replaces the receiver of any task still
     * running.
     */
    public void startParseAudio(String path, IAudioAutoRecognitionCallBack callBack) {
        this.mRecognitionCallBack = callBack;
        mCancel = false;
        nIndex = 0;
        uploadAudio(path);
    }

    public void cancel() {
        // Only checked between poll attempts and in onEnd; a request or sleep already in progress
        // is not interrupted.
        mCancel = true;
    }


    private void uploadAudio(String path) {
        File file = new File(path);
        byte[] data = new byte[0];
        // If the read fails, data stays empty, so the task is still sent with empty Data and a
        // DataLen of 0.
        try {
            data = FileUtils.readFileByBytes(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        String base64str = Base64.encodeToString(data, Base64.DEFAULT);
        VideoConfig videoConfig = new VideoConfig();
        // Fills videoConfig so that the file's channel count can go into the request.
        VirtualVideo.getMediaInfo(file.getAbsolutePath(), videoConfig, true);
        JSONObject params = new JSONObject();
        try {
            params.put("EngineModelType", "8k_0");
            params.put("ChannelNum", videoConfig.getAudioNumChannels());
            params.put("Data", base64str);
            params.put("DataLen", data.length);
            params.put("ResTextFormat", 0);
            params.put("SourceType", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            FindText mFindText = null;
            String errorMsg = null;

            @Override
            public void onBackground() {
                // Credentials are fetched on the worker thread before the first signed request, so
                // signing uses the current keys.
                if (mTokenCallback != null) {
                    mCredentialsBean = mTokenCallback.getToken();
                }
                if (mCredentialsBean != null) {
                    secretId = mCredentialsBean.getTmpSecretId();
                    secretKey = mCredentialsBean.getTmpSecretKey();
                }
                String content = onHttp(X_TC_CREATE_TASK, params.toString());
                LogUtil.i(TAG, "onBackground: " + content);
                // A null or empty body, for example after a network failure, skips straight to
                // onEnd with neither a result nor an error message.
                if (!TextUtils.isEmpty(content) && content != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONObject responseJson = jsonObject.optJSONObject("Response");
                        if (responseJson != null) {
                            JSONObject dataJson = responseJson.optJSONObject("Data");
                            if (dataJson != null) {
                                // optLong yields 0 when TaskId is missing.
                                Long taskId = dataJson.optLong("TaskId");
                                // Stops after 30 attempts, on cancel, or once findText returns a
                                // result. Each miss sleeps 2.5 s, so waiting lasts about 75 s plus
                                // request time.
                                while ((nIndex < 30) && !mCancel) {
                                    mFindText = findText(taskId);
                                    if (mFindText == null) {
                                        try {
                                            Thread.sleep(2500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        break;
                                    }
                                }

                            } else {
                                Log.w(TAG, "onBackground: " + content);
                                // Without Data, Error.Code is mapped to one of the two known
                                // constants; any other code leaves errorMsg null.
                                JSONObject error = responseJson.optJSONObject("Error");
                                String errorCode = "";
                                if (error != null) {
                                    errorCode = error.optString("Code", "");
                                }
                                if (TextUtils.equals(ERROR_USER_HAS_NO_FREE_AMOUNT, errorCode)) {
                                    errorMsg = ERROR_USER_HAS_NO_FREE_AMOUNT;
                                } else if (TextUtils.equals(ERROR_SECRET_ID_NOT_FOUND, errorCode)) {
                                    errorMsg = ERROR_SECRET_ID_NOT_FOUND;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Cancel wins even when a result was found.
                if (!mCancel) {
                    mRecognitionCallBack.onResult(mFindText, errorMsg);
                } else {
                    mRecognitionCallBack.onResult(null, ERROR_USER_CANCEL_LOADING);
                }
            }
        });

    }

    /**
     * Queries the status of taskId once and returns the parsed FindText only when
     * Response.Data.StatusStr equals success. Any other status, or an empty body, returns null so
     * that the caller polls again.
     */
    private FindText findText(Long taskId) {
        JSONObject params = new JSONObject();
        try {
            params.put("TaskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = onHttp(X_TC_TASK_STATUS, params.toString());

        LogUtil.i(TAG, "findText:" + nIndex + " " + content);
        // Counted on every attempt, even when the request returns nothing.
        nIndex += 1;
        if (!TextUtils.isEmpty(content)) {
            FindText findText = Gson.getInstance().getGson().fromJson(content, FindText.class);
            if (findText != null && findText.getResponse() != null && findText.getResponse().getData() != null && TextUtils.equals(findText.getResponse().getData().getStatusStr(), "success")) {
                // Besides returning a result, this pushes the counter past the loop limit of 30.
                nIndex = 1000;
                return findText;
            }
        }
        return null;
    }

    /**
     * Sends one signed POST with the JSON params for action and returns the response body whatever
     * the HTTP status, or null on an I/O error or missing body.
     */
    private String onHttp(String action, String params) {
        String endpoint = sServer;
        // For the host in HOST, this is its first dot-separated label.
        String service = HOST.split("\\.")[0];

        byte[] hashedRequestPayload = null;
        try {
            // getBytes uses the platform default charset, which has to match how RequestBody
            // encodes params for the hash to fit the body actually sent.
            hashedRequestPayload = params.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }


        String canonicalURI = "/";
        // POST returns an empty query string before the null map is read.
        String canonicalQueryString = getCanonicalQueryString(null, REQ_POST);

        // These header names and values must equal the Content-Type and Host headers added below,
        // because the signature covers them.
        String canonicalHeaders = "content-type" + ":" + CONTENT_TYPE + "\n" + "host" + ":" + HOST + "\n";
        String signedHeaders = "content-type;host";
        String hashedRequestPayloadString = null;
        if (hashedRequestPayload != null) {
            hashedRequestPayloadString = Sign.sha256Hex(hashedRequestPayload);
        }
        String canonicalRequest = REQ_POST + "\n" + canonicalURI + "\n" + canonicalQueryString + "\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + hashedRequestPayloadString;

        // The timestamp is in whole seconds. The credential date is the UTC day of that same
        // instant, rebuilt in milliseconds by appending three zeros, so the two stay consistent.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(new Date(Long.parseLong(timestamp + "000")));

        // ************* 步骤 2：拼接待签名字符串 *************

        String algorithm = "TC3-HMAC-SHA256";

        String credentialScope = date + "/" + service + "/" + "tc3_request";
        String hashedCanonicalRequestString = Sign.sha256Hex(canonicalRequest.getBytes(UTF8));
        String stringToSign = algorithm + "\n" + timestamp + "\n" + credentialScope + "\n" + hashedCanonicalRequestString;

        // ************* 步骤 3：计算签名 *************
        char[] digest;
        // 计算签名摘要函数


        byte[] secretDate = Sign.hmac256(("TC3" + secretKey).getBytes(UTF8), date);
        // The signing key is derived by chaining HMAC-SHA256 over the date, the service and the
        // fixed scope suffix, starting from TC3 prefixed to secretKey.
        byte[] secretService = Sign.hmac256(secretDate, service);
        byte[] secretSigning = Sign.hmac256(secretService, "tc3_request");

        digest = Sign.encodeHex(Sign.hmac256(secretSigning, stringToSign));

        // The hex signature is lowercased before it goes into the Authorization header.
        String signStr = new String(digest).toLowerCase();

        // ************* 步骤 4：拼接 Authorization *************
        String authorization = "TC3-HMAC-SHA256 " + "Credential=" + secretId + "/" + credentialScope + ", " + "SignedHeaders=" + signedHeaders + ", " + "Signature=" + signStr;

        // ************* 步骤 5：构造并发起请求 *************
        Request.Builder builder = new Request.Builder();
        // The URL comes from sServer, but the Host header and the signature always use HOST.
        builder.url(endpoint);
        builder.post(RequestBody.create(MediaType.parse(CONTENT_TYPE), params));
        builder.addHeader("Host", HOST);
        builder.addHeader("Authorization", authorization);
        builder.addHeader("X-TC-Action", action);

        if (mCredentialsBean != null) {
            // A session token is sent only with temporary credentials.
            builder.addHeader("X-TC-Token", mCredentialsBean.getToken());
        }
        builder.addHeader("X-TC-Timestamp", timestamp);
        builder.addHeader("X-TC-Version", VERSION);
        builder.addHeader("Content-Type", CONTENT_TYPE);
        Request request = builder.build();

        // execute is synchronous, so onHttp blocks the worker thread until a response arrives or a
        // timeout hits.
        Call call = getOkHttpClient().newCall(request);

        try {
            Response response = call.execute();
            if (response.body() != null) {
                return response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    private OkHttpClient getOkHttpClient() {
        // Built once on first use and reused; connect, read and write each time out after 3 s.
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(3000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(3000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(3000, TimeUnit.MILLISECONDS);
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }


    private String getCanonicalQueryString(HashMap<String, String> querys, String requestMethod) {
        if (requestMethod.equals(REQ_POST)) {
            return "";
        }
        // For other methods, each entry is URL-encoded as &key=value and the leading & is cut off.
        StringBuilder sb = new StringBuilder("");
        for (Map.Entry<String, String> entry : querys.entrySet()) {
            String key = entry.getKey();
            String value = null;
            try {
                value = URLEncoder.encode(entry.getValue(), "UTF8");
            } catch (UnsupportedEncodingException e) {
            }
            sb.append("&").append(key).append("=").append(value);
        }
        String res = sb.toString();
        return res.substring(1);
    }

    public interface IAudioAutoRecognitionCallBack {
        /**
         * On failure, findText is null and errorMsg holds one of the error constants or null.
         */
        void onResult(FindText findText, String errorMsg);
    }
}
