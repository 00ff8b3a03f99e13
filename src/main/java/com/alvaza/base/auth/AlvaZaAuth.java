/*
 * Keeps the library's license state in static fields and passes credentials to native code. init
 * stores the context, app key, secret and optional license key. It also builds a header signed
 * from a random nonce, the current Unix time and a SHA-1 over secret, nonce and time, and passes
 * all of it with a private data directory to native_ca. Each enable* method asks native_ei about a
 * fixed module index; all of them except enableEditorLite rerun init with the stored values when
 * the answer is not AUTH_OK. init has to run first, because until it succeeds checkEnable returns
 * AUTH_EXPIRED and reinit has no context to use.
 */
package com.alvaza.base.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.net.SHA1;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * This is the license authentication class
 * <p>
 * 使用方法:
 * <ol>
 * <li>初始化</li>
 * <li>application中使用即可:{@link #init(Context, String, String)}</li>
 * <li>另外可选步骤:检查状态 {@link #checkExport()} </li>
 * </ol>
 */
public final class AlvaZaAuth {
    private static final String TAG = "AlvaZaAuth";
    /**
     * Holds the application context rather than the caller's context; it is null until an init
     * receives a non-null context.
     */
    private static Context mContext;
    private static String mAppkey;
    private static String mSecret;
    /**
     * Stored only so that reinit can repeat the last init call exactly.
     */
    private static String mLinceseKey = null;

    private static final String APPSECRET = "appSecret";
    private static final String SP_NAME = "data";
    private static final String LIVEID = "lastLiveId";

    public static final int AUTH_OK = 0;

    public static final int AUTH_EXPIRED = 1;
    public static final String AUTH_EXPIRED_STR = "This feature has expired, please contact us!";
    public static final int AUTH_NONACTIVATED = -1;
    public static final String AUTH_NONACTIVATED_STR = "This feature is not yet available!";

    /**
     * True only after an init that got a non-null context and a non-empty app key; checkEnable
     * reads it to decide whether to call native code.
     */
    private static boolean canReadJni;
    /**
     * License keys already passed to native code since the last init; each init clears it, so
     * initOther can register the same keys again.
     */
    private static ArrayList<String> mInitedLicenseKeyArr = new ArrayList<>();
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();


    /**
     * 是否初始化完成
     */
    public static boolean MainIsInited = false;

    /**
     * 使用方法:
     * <ol>
     * <li>初始化</li>
     * <li>application中使用即可</li>
     * </ol>
     *
     * @param context application:请尽量在application中使用
     * @param appkey  appkey
     * @param secret  secret
     */
    public static void init(final Context context, final String appkey,
                            final String secret) {
        // Passes a null license key, so MainIsInited stays false after this overload.
        init(context, appkey, secret, null);
    }


    public static boolean isMainIsInited() {
        return MainIsInited;
    }

    public static void init(final Context context, final String appkey,
                            String secret, final String licenseKey) {
        // Resetting first means a failed init leaves neither earlier keys nor the earlier flag
        // behind.
        mInitedLicenseKeyArr.clear();
        MainIsInited = false;
        if (context == null) {
            Log.e(TAG, "Context invalid.");
            canReadJni = false;
            return;
        }
        mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(appkey)) {
            Log.e(TAG, "App key invalid.");
            // An empty app key still calls native_ca, but with null values for every field except
            // the debug flag; a null context returns before any native call.
            native_ca(null, null, null, null, null, null, null, LogUtil.isDebug());
            canReadJni = false;
            return;
        }
        canReadJni = true;
        mAppkey = appkey;
        mSecret = secret;
        mLinceseKey = licenseKey;
        String httpHeader = null;
        String tempSecret = secret;
        String storeSecret = null;

        // With an empty secret, httpHeader and storeSecret stay null and the native layer receives
        // the secret unchanged.
        if (!TextUtils.isEmpty(secret)) {
            // getStoreSecret returns "" when nothing is saved; the secret passed in then becomes
            // both storeSecret and mSecret.
            storeSecret = getStoreSecret();
            if (TextUtils.isEmpty(storeSecret)) {
                storeSecret = secret;
                mSecret = storeSecret;
            }
            // only the first 32 characters are used for signing
            if (secret.length() > 32) {
                secret = secret.substring(0, 32);
            }
            // Both the header and tempSecret use the secret cut to 32 characters, while
            // storeSecret keeps the full value it was given.
            httpHeader = getHttpHeader(appkey, secret);
            tempSecret = secret;
        }
        native_ca(mContext, getDataPath(), appkey, tempSecret,
                httpHeader, storeSecret, licenseKey, LogUtil.isDebug());
        // Only a non-empty license key marks init as complete and is recorded, so initOther will
        // not register it a second time.
        if (!TextUtils.isEmpty(licenseKey)) {
            MainIsInited = true;
            mInitedLicenseKeyArr.add(licenseKey);
        }
    }


    /**
     * 使用方法:
     * <ol>
     * <li>初始化init必须要先调用</li>
     * <li>申请到自己的key后,调用这个方法</li>
     * </ol>
     *
     */
    public static void initOther(String licenseKey) {
        // Empty keys and keys already registered since the last init are skipped, so each key
        // reaches native_caa at most once per init.
        if (!TextUtils.isEmpty(licenseKey) && !mInitedLicenseKeyArr.contains(licenseKey)) {
            mInitedLicenseKeyArr.add(licenseKey);
            native_caa(licenseKey);
        }
    }


    private static void reinit() {
        // If init never received a context, mContext is null, and this call returns early with
        // canReadJni false.
        init(mContext, mAppkey, mSecret, mLinceseKey);
    }

    /**
     * @return network request header
     */
    private static String getHttpHeader(final String appkey, final String secret) {
        // nextInt(9000000) yields 0 to 8999999, so the nonce always has seven digits, from 1000000
        // to 9999999.
        final String random = Integer.toString(1000000 + NONCE_RANDOM.nextInt(9000000));
        final String time = Long.toString(System.currentTimeMillis() / 1000);
        final StringBuilder stringBuilder = new StringBuilder();
        // Produces "Appkey:<key>_Nonce:<nonce>_Timestamp:<seconds>_Signature:<sha1>"; the
        // signature hashes secret, nonce and time joined with no separators.
        stringBuilder
                .append("Appkey:")
                .append(appkey)
                .append("_")
                .append("Nonce:")
                .append(random)
                .append("_")
                .append("Timestamp:")
                .append(time)
                .append("_")
                .append("Signature:")
                .append(SHA1.toSHA1(secret + random + time));

        return stringBuilder.toString();
    }

    /**
     * Updates mSecret and saves the secret under "appSecret" with apply(); mContext must be
     * non-null, and unlike saveLastLiveId this method does not check it.
     */
    private static void saveData(String secret) {
        mSecret = secret;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(APPSECRET, secret);
        editor.apply();
    }

    private static String getStoreSecret() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(APPSECRET, "");
    }

    private static String getLastLiveId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        // Returns "" when no live id has been saved.
        return sharedPreferences.getString(LIVEID, "");
    }

    private static void saveLastLiveId(String secret) {
        // Without a context nothing is saved and the call returns quietly.
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(LIVEID, secret);
            editor.apply();
        }
    }

    /**
     * 再次检查状态或刷新状态,如果appkey不存在或secret不存在则不检查
     */
    public static void checkExport() {
        // Returns without doing anything until init has stored a context, an app key and a secret.
        if (mContext == null || TextUtils.isEmpty(mAppkey) || TextUtils.isEmpty(mSecret)) {
            return;
        }
        // App keys that contain '-' skip this check entirely.
        if (mAppkey.contains("-")) {
            return;
        }
        // Uses the same 32-character cut as init, so the signature is computed the same way.
        String secret = mSecret.length() > 32 ? mSecret.substring(0, 32) : mSecret;
        // native_ce runs only when CoreUtils.checkNetworkInfo returns a non-zero value, and each
        // call signs with a fresh nonce and time.
        if (CoreUtils.checkNetworkInfo(mContext) != 0) {
            native_ce(mContext, getHttpHeader(mAppkey, secret));
        }
    }


    /**
     * 检查导出权限
     *
     * @return {@code true}允许导出
     */
    public static boolean exportEnable() {
        return native_ee();
    }

    public static String exportFailedMsg() {
        return native_eem();
    }

    /**
     * @param type 枚举功能模块
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    private static int checkEnable(int type) {
        // Before a successful init, the result is AUTH_EXPIRED (1), not AUTH_NONACTIVATED.
        if (canReadJni) {
            return native_ei(type);
        } else {
            Log.e(TAG, "Initialize failed, context or appkey invalid");
            return AUTH_EXPIRED;
        }
    }

    /**
     * 直播基础版权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enableLiveBase() {
        // Module index 0. The value returned is the one read before reinit, so the caller sees the
        // failure even if reinit succeeds.
        int tmp = checkEnable(0);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }

    /**
     * LiveYun权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enableLiveYun() {
        int tmp = checkEnable(1);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }

    /**
     * YunYun权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enableYunYun() {
        int tmp = checkEnable(2);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }

    /**
     * 编辑基础版权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enableEditorBase() {
        int tmp = checkEnable(3);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }

    /**
     * 编辑高级版权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enableEditorAdv() {
        int tmp = checkEnable(4);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }

    /**
     * Screen基础版权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enableScreenBase() {
        int tmp = checkEnable(5);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }

    /**
     * Screen高级版权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enableScreenAdv() {
        int tmp = checkEnable(6);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }


    /**
     * 编辑精简版权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enableEditorLite() {
        // Module index 7; unlike the other enable methods, a failure here does not trigger reinit.
        int tmp = checkEnable(7);
        return tmp;
    }

    /**
     * PE基础版权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enablePEBase() {
        int tmp = checkEnable(8);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }

    /**
     * PE高级版权限校验
     *
     * @return { 0-功能License OK }
     * { 1-License已过期 }
     */
    public static int enablePEAdv() {
        int tmp = checkEnable(9);
        if (tmp != AUTH_OK) {
            reinit();
        }
        return tmp;
    }

    /**
     * The directory path that init hands to native_ca as the data location.
     */
    private static String getDataPath() {
        // getDir creates the private "alvaza" directory if it does not exist.
        return mContext.getDir("alvaza", Context.MODE_PRIVATE).toString();
    }

    /**
     * @return jni层的授权状态
     */
    public static native boolean inited();

    /**
     * 授权校验
     *
     * @param context application context
     */
    private static native void native_ce(Context context, String configObj);

    /**
     * 检查导出时的授权状态
     */
    private static native boolean native_ee();

    private static native String native_eem();

    /**
     * Called with module indices 0 to 9 by the enable methods through checkEnable.
     */
    private static native int native_ei(int type);

    /**
     * 初始化JNI层
     *
     * @param context application context
     */
    private static native void native_ca(Context context, String dataPath,
                                         String appkey, String secret, String config, String serverkey,
                                         String backupkey, boolean isDebug);

    /**
     * Registers an additional license key; initOther is the only caller, and only for keys not yet
     * registered.
     */
    private static native void native_caa(String key);
}
