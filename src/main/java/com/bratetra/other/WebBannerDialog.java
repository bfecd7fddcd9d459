/*
 * Shows a URL full screen in a translucent dialog made of a WebView, a bottom bar of five icon
 * buttons and a spinning loading image centered on top. show reports onPresent, clears the
 * WebView, starts the load and slides the layout in from the bottom. Back or the exit button slide
 * it out, then dismiss it after 500 ms and report onDismiss. The dialog is handed to
 * WebCallbackClient as the LoadCallback: onStart shows the spinner, and onSuccess or onFailure
 * hides it, with success also updating the back and forward icons. Downloads started from the page
 * go to DownloadManager.
 */
package com.bratetra.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.IOException;
import java.io.InputStream;

public class WebBannerDialog extends Dialog implements LoadCallback {
	private String url;
	private WebView webView;
	private RelativeLayout rootLayout;
	private NavButton previousButton;
	private NavButton nextButton;
	private Handler handler = new Handler();
	private Context context;
	private RotateAnimation loadingAnimation;
	private ImageView loadingView;
	private OperationCallback listener;

	/**
	 * Field initializers run before this body, so buttonSize is already 45 here and is converted
	 * from dp to pixels before the bar and the NavButtons read it; at density 2.0 it becomes 90
	 * px.
	 */
	public WebBannerDialog(Context context, OperationCallback callback) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.listener = callback;
		buttonSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				buttonSize, context.getResources().getDisplayMetrics());
		rootLayout = new RelativeLayout(context);
		rootLayout
				.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setContentView(rootLayout);
		// Children are added as web view, bottom bar, then loading view, so the bar and the
		// spinner draw above the page.
		initWebView();
		initBottomBar();
		initLoadingView();
	}

	public void setUrl(String url) {
		if (!url.regionMatches(true, 0, "http://", 0, 7)
				&& !url.regionMatches(true, 0, "https://", 0, 8)) {
			url = "http://" + url;
		}
		this.url = url;
	}

	@Override
	public void show() {
		listener.onPresent();
		// Clears what the WebView showed before, in case the dialog is shown again.
		webView.clearView();
		webView.freeMemory();
		loadUrlWithSlideIn();
		super.show();
	}

	private void loadUrlWithSlideIn() {
			webView.loadUrl(url);
			// Starts one full own height below its resting place and moves up to it over 500 ms.
			TranslateAnimation slideInAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			slideInAnimation.setDuration(500);
			rootLayout.startAnimation(slideInAnimation);
	}

	private void initLoadingView() {
		loadingView = new ImageView(context);
		loadingView.setBackgroundDrawable(loadDrawable("dianjin_new_loading.png"));
		// Spins around its center once a second, at constant speed and without end, until
		// onSuccess or onFailure clears it.
		loadingAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		loadingAnimation.setDuration(1000);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(loadingView, loadingParams);
	}

	private void initWebView()  {
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setDrawingCacheEnabled(true);
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				DownloadManager.getInstance(context).startDownload(url);
			}
		});
	webView.setWebViewClient(new WebCallbackClient(this));
	LayoutParams webViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	// The web view fills the parent; the bar, added later with ALIGN_PARENT_BOTTOM, covers its
	// lowest buttonSize pixels.
	webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	webView.setLayoutParams(webViewParams);
	rootLayout.addView(webView);
	}

	private void initBottomBar(){
		LayoutParams navBarParams = new LayoutParams(LayoutParams.FILL_PARENT, (int) buttonSize);
		navBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rootLayout.addView(createButtonBar(),navBarParams);
	}

	private View createButtonBar() {
		LinearLayout buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER);

		buttonBar.setBackgroundDrawable(loadDrawable("dianjin_new_banner.png"));

		// The icon name passed here also selects the button's click action in NavButton, so a
		// later setIcon changes only the image.
		previousButton = new NavButton(context, "dianjin_new_preview_off.png");
		nextButton = new NavButton(context, "dianjin_new_next_off.png");
		NavButton refreshButton = new NavButton(context, "dianjin_new_refresh.png");
		NavButton outButton = new NavButton(context, "dianjin_new_out.png");
		NavButton exitButton = new NavButton(context, "dianjin_new_exit.png");

		buttonBar.addView(previousButton);
		buttonBar.addView(nextButton);
		buttonBar.addView(refreshButton);
		buttonBar.addView(outButton);
		buttonBar.addView(exitButton);

		return buttonBar;
	}

	private void slideOutAndDismiss() {
		// Mirrors the slide-in: the layout moves down by its own height over 500 ms, and the
		// dismiss waits the same 500 ms.
		TranslateAnimation slideOutAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		slideOutAnimation.setDuration(500);
		rootLayout.startAnimation(slideOutAnimation);
		// A second back or exit within the 500 ms replaces the pending dismiss, so it runs once.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
				listener.onDismiss();
			}
		}, 500);
	}
	
	private float buttonSize = 45.0f;
	
	/**
	 * Reads an image from the app's assets. It returns null if opening fails, and the stream is
	 * closed in every case.
	 */
	private Drawable loadDrawable(String fileName){
		BitmapDrawable drawable = null;
		InputStream in = null;
		try {
			in = this.context.getAssets().open(fileName);
			drawable = new BitmapDrawable(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			DianJinAgent.closeQuietly(in);
		}
		return drawable;
	}

	/**
	 * Called after each successful load, so the icons show whether the history allows going back
	 * or forward.
	 */
	private void updateNavButtons() {
		if (webView.canGoBack()) {
				previousButton
						.setIcon("dianjin_new_preview.png");
		} else {
				previousButton
						.setIcon("dianjin_new_preview_off.png");

		}
		if (webView.canGoForward()) {
				nextButton
						.setIcon("dianjin_new_next.png");
		} else {
				nextButton
						.setIcon("dianjin_new_next_off.png");

		}
	}

	/**
	 * Back and cancel animate out instead of closing at once; the dismissal comes later from
	 * slideOutAndDismiss.
	 */
	public void cancel() {
		slideOutAndDismiss();
	}

	@Override
	public void onStart() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(loadingAnimation);		
	}

	@Override
	public void onSuccess() {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		updateNavButtons();		
	}

	@Override
	public void onFailure() {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);		
	}

	private class NavButton extends LinearLayout {

		private ImageButton button;

		public NavButton(Context context, final String icon) {
			super(context);
			this.button = new ImageButton(context);
			LayoutParams ll = new LayoutParams(
					(int) buttonSize, (int) buttonSize);

			button.setLayoutParams(ll);
			button.setBackgroundDrawable(loadDrawable(icon));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Actions follow the icon name given at construction, so the off icons still
					// mean back and forward after setIcon shows the on images. The out button
					// opens the current URL with ACTION_VIEW only when the WebView has one.
					if (icon.equals("dianjin_new_preview_off.png")) {
						webView.goBack();
					} else if (icon.equals("dianjin_new_next_off.png")) {
						webView.goForward();
					} else if (icon.equals("dianjin_new_refresh.png")) {
						webView.reload();
					} else if (icon.equals("dianjin_new_out.png") && webView.getUrl() != null) {
						Uri uri = Uri.parse(webView.getUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					} else if (icon.equals("dianjin_new_exit.png")) {
						slideOutAndDismiss();
					}
				}
			});
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					(int) buttonSize, (int) buttonSize);
			button.setLayoutParams(buttonParams);
			// Each cell gets weight 1, so the five cells share the bar width equally, and each
			// centers a square button of buttonSize pixels.
			LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					1.0f);
			this.setLayoutParams(cellParams);
			this.setGravity(Gravity.CENTER);
			this.addView(button);
		}
		
		public void setIcon(String icon) {
			this.button.setBackgroundDrawable(loadDrawable(icon));
		}
		
	}
}
