/*
 * Relays WebView page events to a LoadCallback: page start, error and finish map to onStart,
 * onFailure and onSuccess.
 */
package com.bratetra.other;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebCallbackClient extends WebViewClient {
	private LoadCallback callback;
	public WebCallbackClient(LoadCallback callback) {
		this.callback=callback;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loads every link in this same WebView; returning true tells WebView that the URL was
		// handled here.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		callback.onStart();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		callback.onFailure();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		callback.onSuccess();
		super.onPageFinished(view, url);
	}
}
