/*
 * Sends HTTP requests through two lazily created shared clients: an OkHttp client for blocking
 * GET/POST, callback GET and URL checks, and an AsyncHttpClient for the asyncPost family and
 * cancellation. Headers come from three shared sources: pairs stored by init, pairs from
 * setHeaderList, and per-request Appkey/Timestamp headers, plus Nonce/Signature when a secret is
 * set. initHttpList merges these sources in that order for each request. init and setHeaderList
 * also push the stored pairs, without the signed ones, into the AsyncHttpClient as defaults.
 * appKey and AppSecret stay null until init(key, secret) runs.
 */
package com.alvaza.base.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.AsyncHttpClient;
import com.alvaza.base.http.AsyncHttpResponseHandler;
import com.alvaza.base.http.ExtRequstHttp;
import com.alvaza.base.http.ExtUriRequest;
import com.alvaza.base.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能概述：网络请求
 * 
 * 
 */

public class HttpClient {
	protected static final String TAG = HttpClient.class.getName();
	/**
	 * Created on first use by geHttpClient and shared by every async post and by cancelAsyncPost.
	 * ShutDown shuts it down but keeps the reference, so later calls get the same instance.
	 */
	protected static AsyncHttpClient mHttpClient;
	/**
	 * Built once by getSyncHttpClient. If SSL setup throws, it stays null, null is returned, and
	 * the next call tries the build again.
	 */
	protected static OkHttpClient mSyncHttpClient;
	/**
	 * Host names that the OkHttp hostname verifier rejects before the platform check runs. Nothing
	 * in this class adds to it, so only the platform verifier decides.
	 */
	private static String[] VERIFY_HOST_NAME_ARRAY = new String[] {};
	/**
	 * Filled by setHeaderList and replaced as a whole on each call. These pairs go after the init
	 * pairs and the signed headers.
	 */
	private static ArrayList<NameValuePair> appendListHeader = new ArrayList<NameValuePair>();// 通过使用者添加
	/**
	 * Set by whichever init overload ran last; init(key, secret) leaves it empty. Each overload
	 * clears what the other stored.
	 */
	private static ArrayList<NameValuePair> mInitListHeader = new ArrayList<NameValuePair>();// init时添加
	/**
	 * Sent as the value of a "Charset" header on file uploads.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Set only by init(key, secret) and read by initHttpHeaderCommon on every request.
	 */
	private static String AppSecret, appKey;

	protected HttpClient() {
	}

	/**
	 * 获取AsyncHttpClient.
	 * 
	 * @return AsyncHttpClient
	 */

	private static synchronized AsyncHttpClient geHttpClient() {
		// The class lock on this method ensures concurrent first callers share one instance.
		if (mHttpClient == null) {
			mHttpClient = new AsyncHttpClient();
		}
		return mHttpClient;
	}

	/**
	 * 获取OkHttpClient.
	 *
	 * @return OkHttpClient like AsyncHttpClient
	 */

	private static synchronized OkHttpClient getSyncHttpClient() {
		// Builds the shared client once under the class lock, with 20 second connect, read and
		// write timeouts. TLS uses SSLFactory's trust manager, which rejects listed issuers and
		// then defers to the platform trust store. If the SSLContext cannot be created or
		// initialised, the exception is printed and null is returned.
		try {
			if (mSyncHttpClient == null) {
				OkHttpClient.Builder builder = new OkHttpClient().newBuilder()

						.connectTimeout(20, TimeUnit.SECONDS)

						.readTimeout(20, TimeUnit.SECONDS)

						.writeTimeout(20, TimeUnit.SECONDS);

				TrustManager[] trustAllCerts = SSLFactory.getManager();

				// The same trust manager array backs both the socket factory and the
				// X509TrustManager handed to OkHttp, so both agree on which chains are valid.
				final SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, trustAllCerts, new SecureRandom());
				// Create an ssl socket factory with our trust manager
				final SSLSocketFactory sslSocketFactory = sslContext
						.getSocketFactory();

				// Index 0 must be an X509TrustManager for this cast to succeed;
				// SSLFactory.getManager returns exactly one such element.
				builder.sslSocketFactory(sslSocketFactory,
						(X509TrustManager) trustAllCerts[0]);

				builder.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// An empty host name fails at once. Any other host fails if it is listed
						// in VERIFY_HOST_NAME_ARRAY, and passes only if the default
						// HttpsURLConnection verifier also accepts it for this session.
						if (TextUtils.isEmpty(hostname))
							return false;
						return !Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(
								hostname)
								&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});

				mSyncHttpClient = builder.build();

			}
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return mSyncHttpClient;
	}

	/**
	 * Replaces the init pairs with list and re-pushes the merged defaults. init(key, secret) calls
	 * it with an empty list.
	 */
	private static void setHeaders(ArrayList<NameValuePair> list) {
		mInitListHeader.clear();
		mInitListHeader.addAll(list);
		initHeader();
	}

	/**
	 * 初始化头部
	 * 
	 */
	private static void initHeader() {
		// Builds the AsyncHttpClient's default headers: init pairs first, then setHeaderList
		// pairs. The signed headers are left out here; initHttpList computes them per request,
		// with a new timestamp each time.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		int initCount = mInitListHeader.size();
		for (int i = 0; i < initCount; i++) {
			list.add(mInitListHeader.get(i));
		}
		initCount = appendListHeader.size();
		for (int i = 0; i < initCount; i++) {
			list.add(appendListHeader.get(i));
		}
		geHttpClient().setHeader(list);
	}

	/**
	 * Stores the given pairs in order as the init headers. Null or no arguments leave them empty,
	 * and appKey and AppSecret are not touched.
	 */
	public static void init(NameValuePair... nameValuePairs) {
		mInitListHeader.clear();
		if (nameValuePairs != null && nameValuePairs.length > 0) {
			int initCount = nameValuePairs.length;
			for (int i = 0; i < initCount; i++) {
				mInitListHeader.add(nameValuePairs[i]);
			}
		}

		initHeader();
	}

	/**
	 * 设置默认头部，一般init时用mInitListHeader进行设置，但如果使用时，每次请求都需新设置头部，可调用该方法设置headers
	 * 。每次调用会替换之前设置的headers，设置为null将清空。
	 * 
	 * @param headers
	 */
	public static void setHeaderList(List<NameValuePair> headers) {
		// Null or an empty list clears the extra headers. Elements are copied one by one, so later
		// changes to the caller's list are not seen.
		appendListHeader.clear();
		if (headers != null && headers.size() > 0) {
			int size = headers.size();
			for (int i = 0; i < size; i++) {
				appendListHeader.add(headers.get(i));
			}
		}
		initHeader();
	}

	/**
	 * 初始化appKey，appSecret
	 *
	 * @param key
	 *            appKey
	 * @param secret
	 *            appSecret
	 */
	public static void init(String key, String secret) {
		// The key and secret are read again on every request by initHttpHeaderCommon, so a later
		// call here affects all requests made after it.
		appKey = key;
		AppSecret = secret;

		setHeaders(new ArrayList<NameValuePair>());
	}

	/**
	 * Builds one request's headers in this order: init pairs, then Appkey, Timestamp and optional
	 * Nonce/Signature, then setHeaderList pairs. Duplicate names are all kept; with OkHttp's
	 * addHeader each one becomes its own header line.
	 */
	private static ArrayList<NameValuePair> initHttpList() {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		int initCount = mInitListHeader.size();
		for (int i = 0; i < initCount; i++) {
			list.add(mInitListHeader.get(i));
		}

		ArrayList<NameValuePair> headerList = initHttpHeaderCommon();
		int headerSize = headerList.size();
		for (int i = 0; i < headerSize; i++) {
			list.add(headerList.get(i));
		}
		initCount = appendListHeader.size();
		for (int i = 0; i < initCount; i++) {
			list.add(appendListHeader.get(i));
		}
		return list;
	}

	/**
	 * 初始化头部信息
	 */
	private static ArrayList<NameValuePair> initHttpHeaderCommon() {

		// Current epoch milliseconds as decimal text. The same string is both sent and signed.
		String timespan = Long.toString(System.currentTimeMillis());
		ArrayList<NameValuePair> headerList = new ArrayList<NameValuePair>();
		headerList.add(new NameValuePair("Appkey", appKey));

		headerList.add(new NameValuePair("Timestamp", timespan));
		// Signing happens only when the secret is non-empty; otherwise just Appkey and Timestamp
		// are sent.
		if (!TextUtils.isEmpty(AppSecret)) {
			// Masking with Long.MAX_VALUE clears the sign bit, so the nonce is never negative. For
			// example, -5 becomes 9223372036854775803.
			String nonce = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
			// The signature input is secret, nonce and timestamp joined with no separator, then
			// hashed by SHA1.toSHA1. Only the hash is added to the headers.
			String s = AppSecret + nonce + timespan;
			String sign = SHA1.toSHA1(s);

			headerList.add(new NameValuePair("Nonce", nonce));

			headerList.add(new NameValuePair("Signature", sign));
		}
		return headerList;
	}

	/**
	 * 创建新的请求对象
	 */
	private static Request.Builder createGetRequestBuilder() {
		// Starts a request with a freshly built header list, so every GET carries a new timestamp
		// and signature.
		ArrayList<NameValuePair> list = initHttpList();

		Request.Builder builder = new Request.Builder();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				NameValuePair nameValuePair = list.get(i);
				builder.addHeader(nameValuePair.getKey(),
						nameValuePair.getValue());
			}
		}
		return builder;
	}

	/**
	 * Blocking GET on the calling thread. It returns the body text, an empty string for a success
	 * with no body, or a fixed failure message for a non-2xx status or any exception. Callers
	 * therefore receive failures as strings, not as exceptions.
	 */
	public static String get(String url, NameValuePair... nameValuePairs) {

		String resName = "";
		try {

			OkHttpClient client = getSyncHttpClient();
			Request.Builder builder = createGetRequestBuilder();
			Request request = builder.url(getUrlImp(url, nameValuePairs))
					.build();

			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				ResponseBody body = response.body();
				if (body != null) {
					// string() reads the whole body and closes it, which releases the connection.
					resName = body.string();
				}
			} else {
				response.close();
				resName = "返回值异常ResponseCode!=200";
			}

		} catch (Exception e) {
			e.printStackTrace();
			resName = "返回值异常ResponseCode:-200";
		}
		return resName;
	}

	private static String getUrlImp(String url,
			NameValuePair... nameValuePairs) {

		StringBuffer sb = new StringBuffer();

		if (nameValuePairs != null && nameValuePairs.length > 0) {
			sb.append(url + "?");
			boolean isFirstParams = true;
			for (NameValuePair nameValuePair : nameValuePairs) {
				if (!isFirstParams) {
					sb.append("&" + nameValuePair.getKey() + "="
							+ nameValuePair.getValue());
				} else {
					isFirstParams = false;
					sb.append(nameValuePair.getKey() + "="
							+ nameValuePair.getValue());
				}
			}

		} else {
			sb.append(url);
		}
		return sb.toString();
	}

	/**
	 * get方式请求，结果交由handler处理
	 * 
	 * @param url
	 * @param resHandler
	 * @param nameValuePairs
	 */
	public static void get(String url, final AsyncHttpResponseHandler resHandler, NameValuePair... nameValuePairs) {
		// onStart runs on the caller's thread before the call is enqueued. The result callbacks
		// and then onFinish run on an OkHttp dispatcher thread. If building the request throws,
		// such as for a malformed URL, onFailure and onFinish run synchronously without onStart.
		try {
			OkHttpClient client = getSyncHttpClient();
			Request.Builder builder = createGetRequestBuilder();
			Request request = builder.url(getUrlImp(url, nameValuePairs)).build();

			Call call = client.newCall(request);
			if (resHandler != null) {
				resHandler.onStart();
			}
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if (resHandler != null) {
						resHandler.onFailure(e, "请求失败");
						resHandler.onFinish();
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (resHandler != null) {
						// The status code goes into the exception message, for example "HTTP 404".
						if (!response.isSuccessful()) {
							response.close();
							resHandler.onFailure(new IOException("HTTP " + response.code()), "请求失败");
							resHandler.onFinish();
							return;
						}
						String body = response.body().string();
						resHandler.onSuccess(body);
						resHandler.onFinish();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (resHandler != null) {
				resHandler.onFailure(new IOException(e), "请求失败");
				resHandler.onFinish();
			}
		}
	}

	/**
	 * Form post that passes false as isOldServer.
	 */
	public static String post(String url, NameValuePair... dataList) {
		return post(url, false, dataList);

	}

	public static String post(String url, boolean isOldServer, NameValuePair... dataList) {
		String resName = "";
		// The pairs become the request body, and the per-request headers and shared OkHttp client
		// go to ExtRequstHttp.doMake. Exceptions from doMake are printed and give an empty string.
		ExtUriRequest req = new ExtUriRequest(url, dataList);
		ArrayList<NameValuePair> list = initHttpList();
		try {
			resName = ExtRequstHttp.doMake(null, getSyncHttpClient(), list, req, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resName;
	}

	/**
	 * Sends the pairs as one flat JSON object of string values, for example (a=1, b=2) as
	 * {"a":"1","b":"2"}. A later duplicate key overwrites the earlier one, and any exception gives
	 * an empty string.
	 */
	public static String PostJson(String url, NameValuePair... dataList) {
		String resName = "";
		try {

			JSONObject jsonObject = getJson(dataList);

			ExtUriRequest req = new ExtUriRequest(url, jsonObject.toString());
			ArrayList<NameValuePair> lists = initHttpList();

			resName = ExtRequstHttp.doMake(null, getSyncHttpClient(), lists, req, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resName;
	}

	/**
	 * Posts content as the raw body with the same headers. Any exception gives an empty string.
	 */
	public static String post(String url, String content) {

		String resName = "";
		try {

			ExtUriRequest req = new ExtUriRequest(url, content);

			ArrayList<NameValuePair> lists = initHttpList();

			resName = ExtRequstHttp.doMake(null, getSyncHttpClient(), lists, req, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resName;
	}

	/**
	 * 异步的post请求
	 * 
	 * @param context
	 * @param url
	 * @param resHandler
	 *            请求完成后的回调接口
	 * @param nameValuePairs
	 *            请求的参数
	 */
	public static void asyncPost(Context context, String url, AsyncHttpResponseHandler resHandler,
								 NameValuePair... nameValuePairs) {
		// initHttpList runs now, so the timestamp and signature reflect the moment the request is
		// handed to the async client.
		geHttpClient().AsyncPost(context, url, resHandler, initHttpList(), nameValuePairs);

	}

	/**
	 * 异步Post请求
	 *
	 * @param requestURI
	 * @param responeHandler
	 * @param params
	 */
	public static void asyncPost(String requestURI, HttpResHandler responeHandler,
								 ArrayList<NameValuePair> params) {
		geHttpClient().AsyncPost(null, requestURI, responeHandler, initHttpList(), params);

	}

	/**
	 * A JSONException from put is printed and ends the loop; pairs added before it stay in the
	 * object.
	 */
	private static JSONObject getJson(NameValuePair... dataList) {
		JSONObject json = new JSONObject();
		try {
			if (dataList != null && dataList.length > 0)
				for (NameValuePair startNode : dataList) {
					json.put(startNode.getKey(), startNode.getValue());
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private static String paramsToJsonStr(NameValuePair... dataList) {
		JSONObject jsonObject = getJson(dataList);
		return jsonObject.toString();
	}

	/**
	 * 异步PostJson请求
	 *
	 * @param requestURI
	 * @param responeHandler
	 * @param params
	 */
	public static void asyncPostJson(String requestURI,
									 AsyncHttpResponseHandler responeHandler, NameValuePair... params) {
		// params are turned into the JSON string before the async client is called.
		geHttpClient().AsyncPostJson(null, requestURI, initHttpList(),
				responeHandler, paramsToJsonStr(params));

	}

	/**
	 * 取消异步Post请求
	 *
	 * @param activity
	 */
	public static void cancelAsyncPost(Activity activity) {
		geHttpClient().cancelRequests(activity, true);
	}

	/**
	 * 异步的Post请求
	 *
	 * @param requestURI
	 * @param responeHandler
	 * @param params
	 */
	public static void asyncPost(String requestURI,
								 AsyncHttpResponseHandler responeHandler, NameValuePair... params) {
		geHttpClient().AsyncPost(null, requestURI, responeHandler, initHttpList(), params);

	}

	/**
	 * 异步的Post请求
	 *
	 * @param requestURI
	 * @param responeHandler
	 * @param paramsHashMap
	 */
	public static void asyncPost(String requestURI,
								 AsyncHttpResponseHandler responeHandler,
								 HashMap<String, String> paramsHashMap) {
		geHttpClient().AsyncPost(null, requestURI, responeHandler, initHttpList(), paramsHashMap);
	}

	/**
	 * 异步的Post请求
	 *
	 * @param requestURI
	 * @param responeHandler
	 * @param header
	 * @param params
	 */
	public static void asyncPost(String requestURI,
								 AsyncHttpResponseHandler responeHandler,
								 ArrayList<NameValuePair> header, NameValuePair... params) {

		// A non-null header list is used instead of initHttpList, so Appkey, Timestamp and
		// Signature are sent only if the caller included them.
		geHttpClient().AsyncPost(null, requestURI, responeHandler,
				header == null ? initHttpList() : header, params);
	}

	/**
	 * Plain GET with no stored or signed headers. It returns true only for a 2xx response whose
	 * declared content length is positive; an unknown length (-1), a zero length or an IOException
	 * gives false.
	 */
	public static boolean checkUrlByGetMethod(String url) {
		Response conn = null;
		try {
			OkHttpClient client = getSyncHttpClient();
			Request.Builder builder = new Request.Builder();
			Request request = builder.url(url).build();

			conn = client.newCall(request).execute();

			if (conn == null)
				return false;
			else {
				if (conn.isSuccessful()) {
					ResponseBody body = conn.body();
					long contentLength = body.contentLength();
					// Only the declared length is checked, so the body is closed unread.
					body.close();
					return contentLength > 0;
				}
				conn.close();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * Only the init pairs are cleared. The setHeaderList pairs, appKey, AppSecret and the OkHttp
	 * client stay as they are.
	 */
	public static void ShutDown() {
		geHttpClient().shutdown();

		if (mInitListHeader != null) {
			mInitListHeader.clear();
		}
	}

	public interface IUploadProgress {
		/**
		 * 上传进度回调
		 * 
		 * @param progress
		 */
		void onProgress(int progress);
	}

	/**
	 * 发送带有文件的请求
	 *
	 * @param listener
	 * @param actionUrl
	 * @param files
	 */
	public static String postFile(final IUploadProgress listener,
								  String actionUrl, List<NameValuePair> files) {
		// Upload with no extra form fields.
		return postFile(listener, actionUrl, files, null);
	}

	/**
	 * Upload request builder: Connection and Charset headers come first, then the full per-request
	 * header list.
	 */
	private static Request.Builder getHttpUrlCon(String actionUrl) {
		Request.Builder builder = new Request.Builder().url(actionUrl);
		builder.addHeader("Connection", "Keep-Alive");
		builder.addHeader("Charset", CHARSET);

		ArrayList<NameValuePair> list = initHttpList();

		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				NameValuePair nameValuePair = list.get(i);
				builder.addHeader(nameValuePair.getKey(),
						nameValuePair.getValue());
			}
		}

		return builder;

	}

	public static String postFile(final IUploadProgress listener,
								  String actionUrl, List<NameValuePair> fileList,
								  NameValuePair... params) {
		// Multipart upload. Each params pair becomes a text field. Each fileList pair gives the
		// part name (key) and a file path (value), sent under the file's base name with no content
		// type. A separate client with 50 second connect/read timeouts and default TLS settings is
		// built per call. Returns the body, a failure message on non-2xx, or an empty string on an
		// exception or missing body.
		try {

			Request.Builder builder = getHttpUrlCon(actionUrl);

			if (builder == null) {

				return "";
			}

			MultipartBody.Builder builder2 = new MultipartBody.Builder();
			builder2.setType(MultipartBody.FORM);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					NameValuePair nameValuePair = params[i];
					builder2.addFormDataPart(nameValuePair.getKey(),
							nameValuePair.getValue());
				}
			}

			// A null fileList throws here inside the try, which yields an empty string.
			int size = fileList.size();

			for (int i = 0; i < size; i++) {

				NameValuePair nameValuePair = fileList.get(i);

				// A missing file is not detected here; it surfaces as an exception when execute
				// writes the body.
				File f = new File(nameValuePair.getValue());

				builder2.addFormDataPart(nameValuePair.getKey(), f.getName(),
						RequestBody.create(null, f));
			}

			MultipartBody body = builder2.build();

			Request request = builder
					.post(body).build();

			OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder()
					.connectTimeout(50, TimeUnit.SECONDS)
					.readTimeout(50, TimeUnit.SECONDS)
					.writeTimeout(20, TimeUnit.SECONDS);

			OkHttpClient okHttpClient = clientBuilder.build();

			Response response = okHttpClient.newCall(request).execute();

			if (response != null && response.isSuccessful()) {
				ResponseBody responseBody = response.body();
				if (responseBody != null) {
					return responseBody.string();
				}

			} else {
				response.close();
				return "上传失败";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
