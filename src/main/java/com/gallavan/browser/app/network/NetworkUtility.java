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
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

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
		// The app's hosts are all http; a registry without the SSL factory also keeps the Android
		// platform's older org.apache.http.conn.ssl classes (which lack members 4.5 needs) unloaded.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties().setConnectionManager(threadSafe
				? new PoolingHttpClientConnectionManager(registry) : new BasicHttpClientConnectionManager(registry));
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
