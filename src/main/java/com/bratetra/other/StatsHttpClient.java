/*
 * Builds Apache HTTP clients and posts serialized statistics packages. sendPackage writes an
 * UploadPackage into memory with DataWriter and posts the bytes through sendRequest. sendRequest
 * builds a new client for each call, reports success only for status 200 and shuts that client's
 * connection manager down in finally.
 */
package com.bratetra.other;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends the statistics package to the stats server; its createClient also makes the clients of
 * the API and the banner registration.
 */
final class StatsHttpClient {
	/**
	 * Only the http scheme on port 80 is registered; protocol options are HTTP/1.1, UTF-8 and no
	 * expect-continue.
	 */
	static DefaultHttpClient createClient() {
		boolean wifi = NetworkWatcher.isWifi();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);

		// The same value applies to connecting and to reading: 10 s on Wi-Fi, 30 s otherwise.
		int timeout = wifi ? 10000 : 30000;
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(ccm, params);
		// A proxy is applied only off Wi-Fi, only when proxying is enabled and only when a proxy
		// host is returned.
		if (!wifi) {
			if (NetworkWatcher.isProxyEnabled()) {
				final HttpHost proxy = NetworkWatcher.getProxy();
				if (proxy != null) {
					final HttpParams clientParams = client.getParams();
					clientParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
		}

		return client;
	}

	/**
	 * Sends the default locale's language code, such as "en", and skips the header when it is
	 * empty.
	 */
	static void addHeaders(final HttpUriRequest req) {
		String locale = Locale.getDefault().getLanguage();
		if (!TextUtils.isEmpty(locale)) {
			req.setHeader("Accept-Language", locale);
		}
		req.setHeader("Accept-Encoding", "gzip,deflate");
	}

	/**
	 * method must be "POST" or "PUT"; any other value leaves no request, and the exception from
	 * using it is caught and reported as false.
	 */
	static boolean sendRequest(String path, String method, byte[] content) {
		DefaultHttpClient client = createClient();
		try {
			// The path is appended as given, so it needs its leading slash, as in "/g/d".
			StringBuilder url = new StringBuilder("http://stats.example");
			url.append(path);
			HttpUriRequest httpRequest = null;
			if ("POST".equals(method)) {
				HttpPost request = new HttpPost(url.toString());
				final ByteArrayEntity entity = new ByteArrayEntity(content);
				entity.setContentEncoding("UTF-8");
				// Only POST sets a content type; the PUT entity carries an encoding alone.
				entity.setContentType("application/unpack_chinar");
				request.setEntity(entity);
				httpRequest = request;
			} else if ("PUT".equals(method)) {
				HttpPut request = new HttpPut(url.toString());
				final ByteArrayEntity entity = new ByteArrayEntity(content);
				entity.setContentEncoding("UTF-8");
				request.setEntity(entity);
				httpRequest = request;
			}
			addHeaders(httpRequest);
			HttpResponse response = client.execute(httpRequest);
			// Any status other than 200, other 2xx codes included, counts as failure.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return true;
			} else {
				return false;
			}

		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return false;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, success included, so no connections outlive the call.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Serialization errors propagate as IOException, while network failures come back as false.
	 */
	static boolean sendPackage(UploadPackage request) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DataWriter(out).write(request);
		LogBuffer.log("send package byte size : " + out.toByteArray().length);
		return sendRequest("/g/d", "POST", out.toByteArray());
	}
}
