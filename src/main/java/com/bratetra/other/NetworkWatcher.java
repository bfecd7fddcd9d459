/*
 * Caches connected and wifi flags in volatile statics. The flags are refreshed on register() and
 * on each connectivity broadcast, and the current callback is then told which state applies. Only
 * one receiver is ever created; later register() calls just swap the callback and refresh the
 * flags. A proxy is reported only when android.net.Proxy has both a non-empty default host and a
 * positive port.
 */
package com.bratetra.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import org.apache.http.HttpHost;

/**
 * Keeps the connection state from CONNECTIVITY_ACTION broadcasts so it can be read without a
 * Context; the proxy is the device's HTTP proxy.
 */
public class NetworkWatcher {

	public interface Callback {
		void onConnected();

		void onDisconnected();
	}

	private static volatile boolean connected;
	private static volatile boolean wifi;
	private static Callback callback;
	private static BroadcastReceiver receiver;

	public static synchronized void register(Context context, Callback cb) {
		// The callback is replaced even when the receiver already exists, so the latest caller
		// gets the notices.
		callback = cb;
		update(context);
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				update(ctx);
				// Copied to a local so the null check and the call use the same reference.
				Callback c = callback;
				if (c != null) {
					if (connected) {
						c.onConnected();
					} else {
						c.onDisconnected();
					}
				}
			}
		};
		try {
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void update(Context context) {
		connected = NetworkUtils.isNetworkAvailable(context);
		wifi = NetworkUtils.isWifiConnected(context);
	}

	public static boolean isWifi() {
		return wifi;
	}

	public static boolean isConnected() {
		return connected;
	}

	@SuppressWarnings("deprecation")
	public static boolean isProxyEnabled() {
		return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost())
				&& android.net.Proxy.getDefaultPort() > 0;
	}

	@SuppressWarnings("deprecation")
	public static HttpHost getProxy() {
		if (!isProxyEnabled()) {
			return null;
		}
		return new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
	}
}
