/*
 * Performs the registration POST off the main thread: fetchAsync starts a new thread that calls
 * fetch, then posts the result back through a main-looper Handler. fetch builds a fresh client for
 * each call and shuts its connection manager down in finally. Only an HTTP 200 yields bytes; any
 * other status or any exception yields null.
 */
package com.bratetra.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the ad service for the registration data of an app key.
 */
public class RemoteRequest {

	static final String REGISTER_URL = "http://api.example/index.php/register";

	/**
	 * Posts app_key and device_key in a background thread; the reply bytes, or null on failure,
	 * reach the callback on the main thread.
	 */
	public static void fetchAsync(final Context context, final String appKey, final DataCallback callback) {
		// Created on the calling thread but bound to the main looper, so the callback runs on the
		// main thread whatever thread called fetchAsync.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] data = fetch(context, appKey);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onData(data);
					}
				});
			}
		}).start();
	}

	private static byte[] fetch(Context context, String appKey) {
		// This is a separate client for each call, not the shared HttpClientWrapper one, so the
		// shutdown in finally affects only this request.
		DefaultHttpClient client = StatsHttpClient.createClient();
		try {
			HttpPost post = new HttpPost(REGISTER_URL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("app_key", appKey));
			params.add(new BasicNameValuePair("device_key", DeviceUtils.getDeviceKey(context)));
			// The form is encoded as UTF-8, so non-ASCII characters in a key are percent-encoded
			// from their UTF-8 bytes.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
			Logger.error("RemoteRequest", "register failed: " + e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
