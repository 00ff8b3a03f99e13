/*
 * Provides a TLS trust manager and socket factory. The trust manager rejects a server chain that
 * is null or empty, or whose leaf issuer name is in VERIFY_HOST_NAME_ARRAY, and then runs the
 * platform's default X509 check. HttpClient uses getManager for its OkHttp client, and getFactory
 * wraps the same manager in an SSLContext.
 */
package com.alvaza.base.net;

import android.text.TextUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLFactory {

	/**
	 * Issuer distinguished names to reject. Nothing here adds to it, so only the platform check
	 * applies.
	 */
	private static String[] VERIFY_HOST_NAME_ARRAY = new String[] {};

	/**
	 * 获取系统默认的证书校验器
	 */
	private static X509TrustManager getSystemTrustManager() throws CertificateException {
		// A null KeyStore selects the platform's default trust store, and the first
		// X509TrustManager found is returned. Lookup failures are rethrown as
		// CertificateException, so the server check fails.
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		} catch (KeyStoreException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No system X509TrustManager");
	}

	public static TrustManager[] getManager() {
		return new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (TextUtils.isEmpty(authType) || null == chain) {
					throw new CertificateException();
				}
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (null == chain || chain.length < 1) {
					throw new CertificateException();
				}
				// Only the leaf certificate's issuer is compared, by its full DN string. Chains
				// that pass go on to the system trust manager's checkServerTrusted.
				Principal p = chain[0].getIssuerDN();
				if (p != null) {
					String name = p.getName();
					if (!TextUtils.isEmpty(name)) {
						if (Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(name)) {
							throw new CertificateException();

						}
					}
				}
				// 除黑名单外，证书链仍需通过系统默认校验
				getSystemTrustManager().checkServerTrusted(chain, authType);

			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[] {};
			}
		} };
	}


	/**
	 * Returns null if the SSL context cannot be created or initialised; the exception is printed.
	 */
	public static SSLSocketFactory getFactory() {
		TrustManager[] trustAllCerts = getManager();
		SSLSocketFactory sSLSocketFactory = null;
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			sSLSocketFactory = sc.getSocketFactory();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return sSLSocketFactory;
	}


}
