package com.obbera.oneschool.base.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.exceptionHandler.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Holds the single Volley queue used across the app.
 */
public class RequestManager {
	public static final String TAG = "VolleyPatterns";
	
	private static RequestQueue mRequestQueue;
	
	

	private RequestManager() {
		// no instances
	}

	/**
	 * Tries a queue that trusts the bundled certificate first. If building it fails, it falls back
	 * to a default queue and logs the failure.
	 */
	public static void init(Context context) {
		try {
			mRequestQueue = VolleyProxy.newRequestQueue(context, null, getSSLSocketFactory());
		} catch (Exception e){
			mRequestQueue = VolleyProxy.newRequestQueue(context);
			Logger.getInstance().error("initvolley", e);
			e.printStackTrace();
		}
	}	

	/**
	 * Returns instance of the queue, initializing it first if
	 * <code>init(Context)</code> was not previously called.
	 */
	public static RequestQueue getRequestQueue() {
		// Initialization is lazy and not synchronized, so concurrent first calls may each build a
		// queue.
		if (mRequestQueue == null) {
			init(XiaoYouApp.getAppContext());
		}
		return mRequestQueue;
	}

	/**
	 * Adds the specified request to the global queue, if tag is specified then
	 * it is used else Default TAG is used.
	 * 
	 * @param req
	 * @param tag
	 */
	public static <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        String log = String.format("Adding request to queue: %s", req.getUrl());
        Logger.getInstance().debug("addToRequestQueue", log);
		getRequestQueue().add(req);
	}

	/**
	 * Adds the specified request to the global queue using the Default TAG.
	 * 
	 * @param req
	 */
	public static <T> void addToRequestQueue(Request<T> req) {
        String log = String.format("Adding request to queue: %s", req.getUrl());
        Logger.getInstance().debug("addToRequestQueue", log);
		// This logs the same line again inside the two-argument overload.
		addToRequestQueue(req, TAG);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important to
	 * specify a TAG so that the pending/ongoing requests can be cancelled.
	 *
	 * @param tag
	 */
	public static void cancelPendingRequests(Object tag) {
		// Before init, this does nothing.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	private static HostnameVerifier getHostnameVerifier() {
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				HostnameVerifier hv =
						HttpsURLConnection.getDefaultHostnameVerifier();
				return hv.verify("localhost", session);
			}
		};
		return hostnameVerifier;
	}

	/**
	 *
	 * @param trustManagers Unmodified TrustManagers
	 * @return Wrapped TrustManagers; server chains are checked by the original
	 *         TrustManager, client certificates only with "checkValidity()"
	 */
	private static TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
		// Only the first manager from the factory is wrapped. It is assumed to be an
		// X509TrustManager.
		final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
		return new TrustManager[] {
				new X509TrustManager() {
					public X509Certificate[] getAcceptedIssuers() {
						return originalTrustManager.getAcceptedIssuers();
					}
					public void checkClientTrusted(X509Certificate[] certs,
												   String authType) {
						try {
							if (certs != null && certs.length > 0){
								certs[0].checkValidity();
							} else {
								originalTrustManager.checkClientTrusted(certs, authType);
							}
						} catch (CertificateException e) {
							Log.w("checkClientTrusted", e.toString());
						}
					}
					public void checkServerTrusted(X509Certificate[] certs,
												   String authType) throws CertificateException {
						try {
							// Server chains are checked against the keystore built in
							// getSSLSocketFactory. A failure is logged and rethrown, so the
							// handshake still fails.
							originalTrustManager.checkServerTrusted(certs, authType);
						} catch (CertificateException e) {
							Log.w("checkServerTrusted", e.toString());
							throw e;
						}
					}
				}
		};
	}

	/**
	 * Builds a TLS factory whose trust store holds only the certificate in R.raw.api_obbera.
	 * Servers that chain to other authorities are rejected.
	 */
	private static SSLSocketFactory getSSLSocketFactory() throws CertificateException,
			KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException{
		// Load CAs from an InputStream
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caInput =
				XiaoYouApp.getInstance().getResources().openRawResource(R.raw.api_obbera);

		Certificate ca = cf.generateCertificate(caInput);
		// The stream is not closed if generateCertificate throws. The exception then reaches init,
		// which uses the fallback queue.
		caInput.close();
		// Create a KeyStore containing our trusted CAs
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		// Loading with null creates an empty keystore, which then holds only the "ca" entry.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Create an SSLContext that uses our TrustManager
		TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, wrappedTrustManagers, null);
		return context.getSocketFactory();
	}
}
