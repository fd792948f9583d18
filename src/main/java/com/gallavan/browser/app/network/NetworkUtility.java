package com.gallavan.browser.app.Network;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Builds the Apache HTTP clients of the app. They use the JVM's system properties (proxy
 * settings among them).
 */
public class NetworkUtility {

	private static final Map<HttpClient, Integer> timeouts = new WeakHashMap<HttpClient, Integer>();

	/**
	 * threadSafe: a pooled connection manager for clients shared by several threads;
	 * keepCookies: whether the client keeps and resends the cookies it receives.
	 */
	public static HttpClient createHttpClient(boolean threadSafe, boolean keepCookies) {
		HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
		if (!threadSafe) {
			builder.setConnectionManager(new BasicHttpClientConnectionManager());
		}
		if (!keepCookies) {
			builder.disableCookieManagement();
		}
		return builder.build();
	}

	/** Connect and read timeout, in milliseconds, of the requests later run by executeRequest. */
	public static void setTimeout(HttpClient client, int ms) {
		synchronized (timeouts) {
			timeouts.put(client, ms);
		}
	}

	public static HttpResponse executeRequest(HttpClient client, HttpUriRequest request) throws IOException {
		Integer ms;
		synchronized (timeouts) {
			ms = timeouts.get(client);
		}
		if (ms != null && request instanceof HttpRequestBase) {
			((HttpRequestBase) request).setConfig(RequestConfig.custom().setConnectTimeout(ms)
					.setSocketTimeout(ms).setConnectionRequestTimeout(ms).build());
		}
		return client.execute(request);
	}
}
