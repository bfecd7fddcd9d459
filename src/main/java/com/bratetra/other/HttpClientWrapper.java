package com.bratetra.other;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The API client of HttpHelper. The client is made by StatsHttpClient.createClient() (which
 * applies the proxy) and shut down by release(), so each request reads the network settings anew.
 */
public class HttpClientWrapper {
	private static HttpClientWrapper instance;
	private DefaultHttpClient client;
	/**
	 * The same context goes to every execute and outlives release(); only the client is rebuilt.
	 */
	private final HttpContext httpContext = new BasicHttpContext();

	private HttpClientWrapper() {
	}

	public static synchronized HttpClientWrapper getInstance() {
		if (instance == null) {
			instance = new HttpClientWrapper();
		}
		return instance;
	}

	/**
	 * Built lazily, so the first request after release() picks up the current wifi and proxy
	 * state.
	 */
	private synchronized DefaultHttpClient getClient() {
		if (client == null) {
			client = StatsHttpClient.createClient();
		}
		return client;
	}

	public HttpRequestRetryHandler getHttpRequestRetryHandler() {
		return getClient().getHttpRequestRetryHandler();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return getClient().execute(request, httpContext);
	}

	public HttpContext getHttpContext() {
		return httpContext;
	}

	public synchronized void release() {
		if (client != null) {
			// Shutting the manager closes its pooled connections; the next getClient() makes a new
			// client.
			client.getConnectionManager().shutdown();
			client = null;
		}
	}
}
