/*
 * Shows a mall web page in a WebView framed by a themed title bar with a close button, a thin
 * progress bar and a bottom toolbar of home, back, forward, refresh and account buttons. onCreate
 * posts the session id and token held in AppConfig to the index page. When a URL ends in
 * /a/action=1, the session is treated as expired: loadSessionUrl calls DianJinPlatform.getBalance
 * and, on success, posts the form again. Load progress drives the progress bar and the enabled
 * state of the toolbar buttons, and a finished page's title replaces the title text.
 * ResponseCheckTask sends a HEAD request for URLs being loaded and hides the page with an error on
 * a 4xx or 5xx status. Views are positioned and dispatched by fixed numeric ids that the layout
 * rules and onClick both rely on.
 */
package com.bratetra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.DianJinPlatform.OfferWallStyle;
import com.bratetra.other.AppConfig;
import com.bratetra.other.BackgroundTask;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.ButtonFactory;
import com.bratetra.other.ButtonFactory.ButtonType;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.Logger;
import com.bratetra.other.NinePatchUtils;
import com.bratetra.other.OfferWallTheme;
import com.bratetra.other.ViewFactory;
import com.bratetra.webservice.WebServiceListener;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

/**   
 * 应用商店
 */
public class lifeMarketActivity extends BaseActivity implements OnClickListener {

	private String tag = "lifeMarketActivity";

	private WebView webView;// 应用市场的网页加载控件
	private Button homeButton;// 回到主页按钮
	private Button accountButton;// 回到兑换页面的按钮
	private Button refreshButton;// 刷新按钮
	private Button closeButton;// 关闭按钮
	private Button goBackButton;// 返回按钮
	private Button goForwardButton;// 前进按钮
	private TextView titleView;// 在webView加载完成后取获取网页的标题用于替换掉titleView原本的"点金商城"
	private ProgressBar progressBar;// 进度条

	private OfferWallStyle style;

	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the flag is already set when BaseActivity's onCreate
		// runs; onReload below is the override that the flag concerns.
		setReloadEnabled(true);
		super.onCreate(savedInstanceState);
		if (DianJinPlatform.sContext == null) {
			DianJinPlatform.sContext = this.getApplicationContext();
		}

		// A missing extra gives 0, the first OfferWallStyle; style must be set before
		// createContentLayout, whose title bar and close button read it.
		applyStyle(this.getIntent().getIntExtra("style", 0));

		// 初始化布局文件
		setContentView(createContentLayout());
		// The webView field is non-null here only because createContentLayout built it on the line
		// before; the id and token are sent as a form body, not in the URL.
		webView.postUrl("http://mall.example/index.php/sdk_web/index/index/", EncodingUtils.getBytes(String
				.format("id=%s&token=%s", new String(AppConfig.getInstance().sessionId),
						AppConfig.getInstance().token), "BASE64"));

	}

	// 初始化相关view
	private RelativeLayout createContentLayout() {
		// Positions come from id rules that RelativeLayout resolves at layout time: the title bar
		// (10120) is pinned to the top, the toolbar (10116) to the bottom, the progress bar sits
		// directly above the toolbar, and the WebView fills the space between the title bar and
		// the progress bar.
		RelativeLayout content = new RelativeLayout(this);
		content.setBackgroundColor(Color.WHITE);

		// 标题栏
		content.addView(createTitleBar());
		// 底部工具栏
		content.addView(createToolbar());
		// 在标题栏与webView之间添加progressBar
		progressBar = createProgressBar();
		content.addView(progressBar);
		// 网页加载显示区域
		webView = createWebView();
		content.addView(webView);
		return content;
	}

	/**
	 * sessionId过期重新登录刷新session后的载入
	 */
	private void loadSessionUrl() {

		// On success the callback reposts the form with whatever AppConfig now holds and does not
		// use its Float argument; on any other error id it shows the error and hides the page.
		Logger.debug(tag, "loadValidSessionUrl--begin----UI Thread id is "
				+ Thread.currentThread().getId());
		DianJinPlatform.getBalance(this, new WebServiceListener<Float>() {
			public void onResponse(int errorId, Float sessionId) {
				// 成功获取了sessionId的处理
				if (errorId == DianJinPlatform.DIANJIN_SUCCESS) {

					Logger.debug(tag, "loadValidSessionUrl---mWebView.hashcode="
							+ webView.hashCode());
					// 在刷新之后的sessionId后，创建匹费页面的串
					webView.postUrl("http://mall.example/index.php/sdk_web/index/index/", EncodingUtils
							.getBytes(String.format("id=%s&token=%s",
									new String(AppConfig.getInstance().sessionId),
									AppConfig.getInstance().token), "BASE64"));
				} else {

					Logger.debug(tag, "loadValidSessionUrl DIANJIN_ERROR---responseCode="
							+ errorId);
					// 获取sessionId失败的处理
					showError();// 用于显示网络连接错误
					// Hidden together with showError, the same pairing that onReceivedError and
					// ResponseCheckTask use.
					webView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Indexes values() directly, so an extra outside 0 to length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void applyStyle(int i) {
		style = DianJinPlatform.OfferWallStyle.values()[i];
	}

	/**
	 * 上部标题栏
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private RelativeLayout createTitleBar() {
		RelativeLayout titleBar = new RelativeLayout(this);
		// 10120 is the id that the WebView's BELOW rule refers to.
		titleBar.setId(10120);

		// 使用资源内的标题栏大图作为背景
		titleBar.setBackgroundDrawable(BannerDrawables.loadDrawable(lifeMarketActivity.this,
				BannerDrawables.getTheme(style).getNavbarImage()));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils
				.dipToPx(this, 50));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar.setLayoutParams(lp);

		// Created as the BACK type, then relabelled and given the list-item button backgrounds;
		// its id 10119 makes onClick call finish().
		closeButton = ButtonFactory.createButton(ButtonType.BACK, style);
		closeButton.setText("关闭");
		final OfferWallTheme theme = BannerDrawables.getTheme(style);
		BannerDrawables.applyButtonBackground(this, closeButton, theme.getListItemButtonClickImage(),
				theme.getListItemButtonImage());
		closeButton.setId(10119);
		closeButton.setOnClickListener(this);

		titleView = ViewFactory.createTitleView();
		titleView.setText("点金商城");

		titleBar.addView(closeButton);
		titleBar.addView(titleView);

		return titleBar;
	}

	// 网页显示区域
	@SuppressWarnings("deprecation")
	private WebView createWebView() {
		WebView view = new WebView(this);

		WebSettings webSettings = view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// CookieManager is a process-wide singleton, so this setting applies to every WebView in
		// the app, which lets the mall's session cookies persist between pages.
		CookieManager.getInstance().setAcceptCookie(true);
		// 滚动条覆盖显示在内容之上
		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 设置webView的响应变化
		view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Progress 0 and 100 hide the bar, while a value such as 35 shows it at 35 and
				// refreshes the toolbar for the current URL, so updateNavState runs only while a
				// page is partly loaded.
				if (newProgress == 0 || newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					progressBar.setProgress(newProgress);
					progressBar.setVisibility(View.VISIBLE);
					updateNavState(view.getUrl());
				}
				Logger.debug(tag, "onProgressChanged--newProgress=" + newProgress
						+ "---url=" + view.getUrl());
				super.onProgressChanged(view, newProgress);
			}

		});
		view.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.debug(tag, "onPageStarted  url=" + url);

				// Below Ice Cream Sandwich the HEAD check and the visibility toggle run here when
				// a page starts; from that version on, the check runs in shouldOverrideUrlLoading.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					ResponseCheckTask task = new ResponseCheckTask(webView, url);
					task.submitAnonymous();
					// An expired-session URL keeps the page hidden while the session is refreshed
					// below; any other URL makes it visible.
					if (!url.endsWith("/a/action=1")) {
						Logger.debug(tag, "mWebView.setVisibility(View.VISIBLE);  url="
								+ url);
						webView.setVisibility(View.VISIBLE);
					} else {
						Logger.debug(tag,
								"mWebView.setVisibility(View.INVISIBLE)  url="
										+ url);
						webView.setVisibility(View.INVISIBLE);
					}
				}

				/**
				 * SessionId失效时会跳转到以/a/action=1结尾的页面
				 */
				if (url.endsWith("/a/action=1")) {
					Logger.debug(tag,
							"onPageStarted  invlid sessionid   url="
									+ url);
					// 重新获取sessionId
					loadSessionUrl();
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(tag, "shouldOverrideUrlLoading---url="
						+ url);
				// On Ice Cream Sandwich and later, an expired-session URL is not loaded and the
				// session is refreshed instead; below that version it is loaded, and onPageStarted
				// then triggers the refresh.
				if (url.endsWith("/a/action=1") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// 重新获取sessionId
					loadSessionUrl();
				} else {
					view.loadUrl(url);
				}

				// The HEAD check is skipped for the expired-session URL because that page is never
				// loaded on this path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (!url.endsWith("/a/action=1")) {
						ResponseCheckTask task = new ResponseCheckTask(webView,
								url);
						task.submitAnonymous();
					}
				}
				// Returning true tells the WebView that the app handled the URL itself, either
				// through loadUrl above or through the session refresh.
				return true;
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				Logger.debug("onFormResubmission", "onFormResubmission");
				// Resends form data without asking, so reloading a page reached by POST, such as
				// the initial index post, repeats the post.
				resend.sendToTarget();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(webView, errorCode, description, failingUrl);
				Logger.error(tag, "onReceivedError");
				showError();
				webView.setVisibility(View.INVISIBLE);
				Logger.debug(tag, "onReceivedError---mWebView.getVisibility() == View.VISIBLE"
								+ (webView.getVisibility() == View.VISIBLE));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished load and undoes any hiding done in onPageStarted.
				webView.setVisibility(View.VISIBLE);
				// 标题为空或为404错误页时显示默认标题
				if (TextUtils.isEmpty(view.getTitle())
						|| view.getTitle().startsWith("404")) {
					titleView.setText("点金商城");
				} else {
					titleView.setText(view.getTitle());
				}
				super.onPageFinished(view, url);
			}

		});
		view.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of
				// being fetched by the WebView.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// ABOVE the progress bar (10118) and BELOW the title bar (10120), so the page gets the
		// height left between them.
		lp.addRule(RelativeLayout.ABOVE, 10118);
		lp.addRule(RelativeLayout.BELOW, 10120);
		view.setLayoutParams(lp);
		return view;
	}

	// 创建进度条
	@SuppressWarnings("deprecation")
	private ProgressBar createProgressBar() {
		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		// 10118 anchors the WebView's ABOVE rule, and the bar itself is 10dp tall, directly above
		// the toolbar (10116).
		progressBar.setId(10118);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 10));
		lp.addRule(RelativeLayout.ABOVE, 10116);
		progressBar.setLayoutParams(lp);
		return progressBar;
	}

	// 导航工具栏
	@SuppressWarnings("deprecation")
	private LinearLayout createToolbar() {
		LinearLayout toolBar = new LinearLayout(this);
		toolBar.setOrientation(LinearLayout.HORIZONTAL);
		
		// A failed nine-patch load is only printed, and the toolbar then keeps its default
		// background.
		try {
			toolBar.setBackgroundDrawable(NinePatchUtils.loadDrawable(this,
					"dianjin_market_bg.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 10116 is the id that the progress bar's ABOVE rule refers to.
		toolBar.setId(10116);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils
				.dipToPx(this, 50));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolBar.setLayoutParams(lp);

		// Each button field must be assigned before its setXEnabled call, which dereferences it.
		// Left to right the order is home, back, forward, refresh and account, separated by four
		// spacers; home, back and forward start disabled until updateNavState runs during a page
		// load.
		homeButton = createHomeButton();
		setHomeEnabled(false);
		toolBar.addView(homeButton);

		goBackButton = createGoBackButton();
		toolBar.addView(createDefaultSpacer());
		toolBar.addView(goBackButton);
		setGoBackEnabled(false);

		toolBar.addView(createDefaultSpacer());
		goForwardButton = createGoForwardButton();
		toolBar.addView(goForwardButton);
		setGoForwardEnabled(false);

		toolBar.addView(createDefaultSpacer());
		refreshButton = createRefreshButton();
		setRefreshEnabled(true);

		toolBar.addView(refreshButton);

		toolBar.addView(createDefaultSpacer());
		accountButton = createAccountButton();
		setAccountEnabled(true);
		toolBar.addView(accountButton);
		return toolBar;
	}

	// 刷新按钮
	private Button createRefreshButton() {
		Button refreshButton = createNavButton();
		refreshButton.setId(10112);
		refreshButton.setOnClickListener(this);
		return refreshButton;
	}

	// home按钮
	private Button createHomeButton() {
		// createNavButton has already set LinearLayout params, so the cast succeeds, and the 20dp
		// left margin insets the first toolbar button.
		Button homeButton = createNavButton();
		homeButton.setId(10115);
		((LinearLayout.LayoutParams) homeButton.getLayoutParams()).leftMargin = DensityUtils
				.dipToPx(this, 20);
		homeButton.setOnClickListener(this);
		return homeButton;
	}

	// 返回按钮
	private Button createGoBackButton() {
		Button goBackButton = createNavButton();
		goBackButton.setId(10113);
		goBackButton.setOnClickListener(this);
		return goBackButton;
	}

	// 前进按钮
	private Button createGoForwardButton() {
		Button goForwardButton = createNavButton();
		goForwardButton.setId(10114);
		goForwardButton.setOnClickListener(this);
		return goForwardButton;
	}

	// 账户按钮
	private Button createAccountButton() {
		// The 20dp right margin on the last button mirrors the home button's left margin.
		Button accountButton = createNavButton();
		((LinearLayout.LayoutParams) accountButton.getLayoutParams()).rightMargin = DensityUtils
				.dipToPx(lifeMarketActivity.this, 20);
		accountButton.setId(10117);
		accountButton.setOnClickListener(this);
		return accountButton;
	}

	// 创建底部导航栏中的按钮
	private Button createNavButton() {
		// Every toolbar button is 30dp square and centred vertically, and the weighted spacers
		// take the rest of the width.
		Button button = new Button(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DensityUtils.dipToPx(lifeMarketActivity.this, 30),
				DensityUtils.dipToPx(lifeMarketActivity.this, 30));
		lp.gravity = Gravity.CENTER_VERTICAL;
		button.setLayoutParams(lp);
		return button;
	}

	// 设置底部导航栏中的home按钮是否点击,并设置背景图
	private void setHomeEnabled(boolean enabled) {
		// The enabled state uses a pressed/normal selector and the disabled state one static
		// image, so the background is replaced on every call; the other four setXEnabled methods
		// follow the same pattern.
		if (enabled) {
			homeButton.setEnabled(true);
			homeButton.setBackgroundDrawable(BannerDrawables.createSelector(lifeMarketActivity.this,
					"dianjin_market_home_select.png", "dianjin_market_home.png"));

		} else {
			homeButton.setEnabled(false);
			homeButton.setBackgroundDrawable(BannerDrawables.loadDrawable(lifeMarketActivity.this,
					"dianjin_market_home_disable.png"));
		}
	}

	// 设置底部导航栏中的goBack按钮是否点击,并设置背景图
	private void setGoBackEnabled(boolean enabled) {
		if (enabled) {
			goBackButton.setEnabled(true);
			goBackButton.setBackgroundDrawable(BannerDrawables.createSelector(
					lifeMarketActivity.this, "dianjin_goback_click.png",
					"dianjin_goback.png"));
		} else {
			goBackButton.setEnabled(false);
			goBackButton.setBackgroundDrawable(BannerDrawables.loadDrawable(lifeMarketActivity.this,
					"dianjin_goback_disable.png"));
		}
	}

	// 设置底部导航栏中的goForward按钮是否点击,并设置背景图
	private void setGoForwardEnabled(boolean enabled) {
		if (enabled) {
			goForwardButton.setEnabled(true);
			goForwardButton.setBackgroundDrawable(BannerDrawables.createSelector(
					lifeMarketActivity.this, "dianjin_goforward_click.png",
					"dianjin_goforward.png"));
		} else {
			goForwardButton.setEnabled(false);
			goForwardButton.setBackgroundDrawable(BannerDrawables.loadDrawable(lifeMarketActivity.this,
					"dianjin_goforward_disable.png"));
		}
	}

	// 设置底部导航栏中的refresh按钮是否点击,并设置背景图
	private void setRefreshEnabled(boolean enabled) {
		if (enabled) {
			refreshButton.setEnabled(true);
			refreshButton.setBackgroundDrawable(BannerDrawables.createSelector(
					lifeMarketActivity.this, "dianjin_refresh_click.png",
					"dianjin_refresh.png"));
		} else {
			refreshButton.setEnabled(false);
			refreshButton.setBackgroundDrawable(BannerDrawables.loadDrawable(lifeMarketActivity.this,
					"dianjin_refresh_disable.png"));
		}
	}

	// 设置底部导航栏中的account按钮是否点击,并设置背景图
	private void setAccountEnabled(boolean enabled) {
		if (enabled) {
			accountButton.setEnabled(true);
			accountButton.setBackgroundDrawable(BannerDrawables.createSelector(
					lifeMarketActivity.this, "dianjin_account_click.png",
					"dianjin_account.png"));
		} else {// 禁用状态
			accountButton.setEnabled(false);
			accountButton.setBackgroundDrawable(BannerDrawables.loadDrawable(
					lifeMarketActivity.this, "dianjin_account_disable.png"));
		}
	}

	private View createDefaultSpacer() {
		return createSpacer(1f);
	}

	/**
	 * Each spacer is MATCH_PARENT wide with weight 1, so the four spacers end up with equal shares
	 * of the width that the fixed 30dp buttons and margins leave.
	 */
	private View createSpacer(float space) {

		View spacer = new View(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = space;
		spacer.setBackgroundColor(Color.TRANSPARENT);
		spacer.setLayoutParams(lp);
		return spacer;
	}

	@Override
	public void onClick(View view) {
		// The toolbar buttons and the close button all share this listener and are told apart by
		// the ids set in their create methods; home loads the index with GET, without the id/token
		// form that onCreate posts.
		switch (view.getId()) {
		case 10115:// 回到主页
			Logger.debug(tag, "mWebView.loadHomeUrl");
			webView.loadUrl("http://mall.example/index.php/sdk_web/index/index/");
			break;
		case 10112:// 刷新按钮
			Logger.debug(tag, "mWebView.reload---url=" + webView.getUrl());
			webView.reload();
			break;
		case 10113:// 跳转到返回 按钮，后退
			Logger.debug(tag, "mWebView.goBack()---url=" + webView.getUrl());
			webView.goBack();
			break;
		case 10114:// 前进按钮
			Logger.debug(tag, "mWebView.goForward()");
			webView.goForward();
			break;
		case 10117:// 账号余额
			webView.loadUrl("http://mall.example/index.php/sdk_web/exchange/account/");
			break;
		case 10119:// 关闭按钮
			finish();
			break;
		}
	}

	/**
	 * Holds the WebView and URL given at submission; the background step sends a HEAD request, and
	 * the completion step shows the error and hides the page when the status begins with 4 or 5,
	 * while a failed request's -1 matches neither.
	 */
	public class ResponseCheckTask extends BackgroundTask {
		WebView webView;
		String url;

		public ResponseCheckTask(WebView webView, String url) {
			this.webView = webView;
			this.url = url;
		}

		@Override
		public Object runInBackground(Object... params) {
			// Turned into a string so onComplete can test its first digit; for example, 404
			// becomes "404", which starts with 4.
			return String.valueOf(getResponseStatus(url));
		}

		@Override
		public void onComplete(Object result, String ex) {
			String responseCode = String.valueOf(result);
			Logger.debug(tag, "onPostExecute---responseCode=" + responseCode);
			if (responseCode.startsWith("4") || responseCode.startsWith("5")) {
				showError();
				webView.setVisibility(View.INVISIBLE);
			}
			super.onComplete(result, ex);
		}

		private int getResponseStatus(String url) {
			HttpHead request;
			// Stays -1 when execute throws IOException, because statusCode is only assigned after
			// a response arrives.
			int statusCode = -1;
			HttpClient client = new DefaultHttpClient();

			try {
				Logger.debug(tag, "getWebResponseStatus=" + url);
				request = new HttpHead(url);
				HttpResponse response = client.execute(request);

				statusCode = response.getStatusLine().getStatusCode();

			} catch (IOException e) {
				// 请求失败时返回-1
			} finally {
				// Runs in finally, so each check shuts down its own client's connection manager
				// whether or not the request succeeded; a new client is built on every call.
				client.getConnectionManager().shutdown();
			}

			return statusCode;
		}
	};

	@Override
	public void onReload() {
		Logger.debug(tag, "onReload");
		// Reloads the current page when the WebView has a URL; otherwise it goes through
		// loadSessionUrl, which posts the form again after refreshing the session.
		if(!TextUtils.isEmpty(webView.getUrl())) {
			webView.reload();
			Logger.debug(tag, "mWebView.reload()");
		}else {
			Logger.debug(tag, "onReload----loadValidSessionUrl");
			loadSessionUrl();
		}
		super.onReload();
	}

	/**
	 * 根据具体地址来设置底部导航栏中按钮的可点击性（拦截后退或前进事件）,并设置背景图
	 * @param url
	 */
	private void updateNavState(String url) {
		// Home is disabled only on the exact index URL and account only on the exact account URL,
		// so a URL with an extra query string keeps both enabled; back and forward follow the
		// WebView's history even when the URL is empty.
		if (!TextUtils.isEmpty(url)) {
			setHomeEnabled(!url.equals("http://mall.example/index.php/sdk_web/index/index/"));
			setAccountEnabled(!url.equals("http://mall.example/index.php/sdk_web/exchange/account/"));
		}
		setGoBackEnabled(webView.canGoBack());
		setGoForwardEnabled(webView.canGoForward());
	}

}
