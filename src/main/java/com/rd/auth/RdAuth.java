/*
 * Checks an app key and secret, signs the secret with a nonce and timestamp and passes the result
 * to native code, which also supplies feature switches and live-stream addresses. init must
 * succeed before startLive runs, because only init sets appContext. The "data" preferences file
 * ties saveData, init and startLive together.
 */
package com.rd.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rd.util.SignUtil;

public class RdAuth {

	private static Context appContext;
	private static String[] featureFlags;

	public static void init(Context _context, String _AppKey, String _AppSecret) {
		if (null == _context) {
			Log.e("RdAuth", "init failed _context is null");
			return;
		}
		if (TextUtils.isEmpty(_AppKey) || TextUtils.isEmpty(_AppSecret)) {
			Log.e("RdAuth", "init failed appKey or AppSecret is null");
			return;
		}
		appContext = _context;
		SharedPreferences preferences = _context.getSharedPreferences("data", Context.MODE_PRIVATE);
		String preAppSecret = preferences.getString("appSecret", "");
		// A secret saved earlier by saveData takes priority over the one passed in. It is read
		// before the truncation below, so pckSecret keeps its full length.
		String pckSecret = TextUtils.isEmpty(preAppSecret) ? _AppSecret : preAppSecret;
		if (_AppSecret.length() > 32) {
			_AppSecret = _AppSecret.substring(0, 32);
		}
		String appPck = _context.getPackageName();
		String nonce = "1234566";
		String timestamp = Long.toString(System.currentTimeMillis());
		// The signed input is the secret cut to 32 characters, then the nonce, then the
		// millisecond timestamp. The callback carries the same values as
		// "Appkey:K_Nonce:N_Timestamp:T_Signature:S".
		String signature = SignUtil.sign(_AppSecret + nonce + timestamp);
		String callback = "Appkey:" + _AppKey + "_" + "Nonce:" + nonce + "_" + "Timestamp:" + timestamp + "_" + "Signature:" + signature;

		checkAppkey(_AppKey, _AppSecret, appPck, callback, pckSecret);
	}
	
	public static native boolean inited();
	
	private static native String enable();
	
	private static native void checkAppkey(String appkey,String appSecret,String pkg,String callback,String feature);
	
	private static native void getLiveRtmp(String appkey);

	private static void saveData(String appSecret) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("appSecret", appSecret);
		editor.commit();
	}
	
	/**
	 * Splits the native string on "-" on the first call and caches the array. Unless it has
	 * exactly seven parts, every flag reads as enabled. For "1-0-1-1-0-1-1", flag 1 is "0", so the
	 * result is false.
	 */
	private static boolean isFeatureEnabled(final int flag) {
		if (null == featureFlags) {
			String features = enable();
			featureFlags = features.split("-");
		}
		if (null == featureFlags || 7 != featureFlags.length) {
			return true;
		}
		return featureFlags[flag].equals("1");
	}
	
	public static boolean isFeature0Enabled() {
		return isFeatureEnabled(0);
	}

	public static boolean isFeature1Enabled() {
		return isFeatureEnabled(1);
	}

	public static boolean isFeature3Enabled() {
		return isFeatureEnabled(3);
	}

	public static boolean isFeature4Enabled() {
		return isFeatureEnabled(4);
	}
	

	/**
	 * Needs a prior successful init. The no-argument Handler uses the calling thread's Looper, so
	 * that thread must have one.
	 */
	public static void startLive(final String appKey) {

		//有上次的直播id时先释放，500ms后再请求
		SharedPreferences preferences = appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		String lastLiveId = preferences.getString("lastLiveId", "");
		if(!TextUtils.isEmpty(lastLiveId)){
			
			LiveSession.release(lastLiveId);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			public void run() {
				getLiveRtmp(appKey);
				}
			}, 500);
			
		}else{
			getLiveRtmp(appKey);
		}
	}

}
