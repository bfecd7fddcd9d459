package com.bratetra.view.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratetra.other.OperationCallback;
import com.bratetra.other.PageLoadListener;
import com.bratetra.other.WebBannerDialog;

/**
 * WebView of AdBanner. Reports each finished load, or the error of a failed one, and opens the
 * links of a loaded ad full screen in WebBannerDialog, which reports present and dismiss.
 */
public class AdWebView extends WebView {

	private PageLoadListener resultCallback;
	private OperationCallback screenListener;
	private boolean failed = false;
	private boolean loaded = false;

	public AdWebView(Context context, PageLoadListener resultCallback, OperationCallback screenListener) {
		super(context);
		this.resultCallback = resultCallback;
		this.screenListener = screenListener;
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setWebViewClient(new AdWebViewClient());
	}

	private class AdWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each new load starts as neither failed nor loaded, so links followed while it
			// redirects stay in the banner and not in the dialog.
			failed = false;
			loaded = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			failed = true;
			resultCallback.onFailed(errorCode + ":" + description);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageFinished is called for a failed load too; without the flag a listener would
			// hear onFailed and then onFinished for the same load.
			if (!failed) {
				loaded = true;
				resultCallback.onFinished();
			}
		}

		/**
		 * Links followed before the ad has loaded (redirects) stay in the banner; a click on a
		 * loaded ad opens full screen.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView follow the link itself.
			if (!loaded) {
				return false;
			}
			WebBannerDialog dialog = new WebBannerDialog(getContext(), screenListener);
			dialog.setUrl(url);
			dialog.show();
			return true;
		}
	}
}
