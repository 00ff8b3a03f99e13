/*
 * Opens HttpURLConnections for a URL string and gives https URLs an SSL socket factory: the one
 * stored by initHttps, or SSLFactory.getFactory() if none was stored. The two initHttps overloads
 * fill static fields read by every later call, so they affect only connections opened after them.
 */
package com.alvaza.base.lib.utils;

import com.alvaza.base.net.SSLFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    private static SSLSocketFactory mSslFactory;

    private static HostnameVerifier mHostNameVerifier;

    public static HttpURLConnection getHttpUrlConnection(String
                                                                 urlPath) throws IOException {
        URL url = new URL(urlPath);
        if (urlPath.toLowerCase().startsWith("https".toLowerCase())) {
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            if (null != mSslFactory) {
                https.setSSLSocketFactory(mSslFactory);
                if (null != mHostNameVerifier)
                    https.setHostnameVerifier(mHostNameVerifier);
            } else
                https.setSSLSocketFactory(SSLFactory.getFactory());
            return https;
        }

        return (HttpURLConnection) url.openConnection();
    }

    public static void initHttps(SSLSocketFactory sslFactory) {
        mSslFactory = sslFactory;
    }

    public static void initHttps(HostnameVerifier nameVerifier) {
        mHostNameVerifier = nameVerifier;
    }
}
