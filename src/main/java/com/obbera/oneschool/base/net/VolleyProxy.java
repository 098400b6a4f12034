/*
 * Creates Volley request queues, either with Volley's default network stack or with a HurlStack
 * that can rewrite URLs and opens HTTPS connections through the given socket factory.
 */
package com.obbera.oneschool.base.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import javax.net.ssl.SSLSocketFactory;

/**
 * Builds the Volley request queue, optionally over HTTPS with a given socket factory.
 */
public class VolleyProxy {

	/**
	 * Queue whose HTTPS connections use sslSocketFactory; urlRewriter may be null.
	 */
	public static RequestQueue newRequestQueue(Context context, HurlStack.UrlRewriter urlRewriter,
			SSLSocketFactory sslSocketFactory) {
		// Every call builds a separate queue with its own cache and dispatcher threads.
		return Volley.newRequestQueue(context, new HurlStack(urlRewriter, sslSocketFactory));
	}

	public static RequestQueue newRequestQueue(Context context) {
		return Volley.newRequestQueue(context);
	}
}
