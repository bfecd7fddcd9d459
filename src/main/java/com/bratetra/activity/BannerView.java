/*
 * Renders one offer row: a 50 dp logo on the left, with a column to its right holding name,
 * description, reward and a hidden DownloadBar. setBannerInfo applies the BannerConfig colours,
 * the texts and the icon, then calls setupDownloadInfo. setupDownloadInfo swaps the description
 * for the bar while the app is downloading or paused. It also keeps a paused flag, so the Callback
 * gets one onPauseRequested when a download state begins and one onResumeRequested when it ends.
 * Clicks switch on the bean's install state and go to DownloadStarter, DownloadHelper or
 * PackageUtil.
 */
package com.bratetra.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetra.OfferBanner;
import com.bratetra.other.AppBean;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.DownloadHelper;
import com.bratetra.other.DownloadStarter;
import com.bratetra.other.ImageLoader;
import com.bratetra.other.PackageUtil;
import com.bratetra.other.StoragePaths.AppStatus;
import com.bratetra.resource.BannerConfig;

/**
 * One item of OfferBanner: icon, name, description and reward, with a download bar shown in place
 * of the description while the app downloads. Tapping it starts, resumes or pauses the download,
 * or installs the downloaded package. The banner is asked to pause its rotation while the app
 * downloads and to resume afterwards.
 */
public class BannerView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Calls arrive in pairs: onPauseRequested only when the paused flag was false,
	 * onResumeRequested only when it was true.
	 */
	public interface Callback {
		void onPauseRequested();

		void onResumeRequested();
	}

	public DownloadBar mDownloadBar;
	public TextView mReward;
	public ImageView mLogo;
	private TextView mName;
	private TextView mDetail;
	private AppBean appInfo;
	private Callback callback;
	/**
	 * True from the onPauseRequested call until the matching onResumeRequested, so repeated
	 * progress updates do not repeat either call.
	 */
	private boolean paused = false;

	public BannerView(Context context, OfferBanner.OfferBannerStyle style, Callback callback) {
		super(context);
		this.callback = callback;
		// 5 dp converted to pixels for the screen density; it is used for the padding and the text
		// column's left margin.
		int padding = DensityUtils.dip2px(context, 5);
		setPadding(padding, padding, padding, padding);
		setOnClickListener(this);

		mLogo = new ImageView(context);
		mLogo.setId(10200);
		mLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int size = DensityUtils.dip2px(context, 50);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(size, size);
		logoParams.addRule(CENTER_VERTICAL);
		logoParams.addRule(ALIGN_PARENT_LEFT);
		addView(mLogo, logoParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams textsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		textsParams.addRule(RIGHT_OF, 10200);
		textsParams.leftMargin = padding;
		addView(texts, textsParams);

		mName = createText(16);
		mName.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(mName);
		mDetail = createText(12);
		texts.addView(mDetail);
		mReward = createText(12);
		texts.addView(mReward);
		// ProgressColor is looked up by the banner style's constant name, so every
		// OfferBannerStyle needs a same-named ProgressColor or valueOf throws
		// IllegalArgumentException; a null style passes null.
		mDownloadBar = new DownloadBar(context,
				style == null ? null : DownloadBar.ProgressColor.valueOf(style.name()));
		mDownloadBar.setVisibility(View.GONE);
		texts.addView(mDownloadBar);
	}

	/**
	 * Text size is in sp; long text stays on one line and is cut with an ellipsis at the end.
	 */
	private TextView createText(float size) {
		TextView t = new TextView(getContext());
		t.setTextSize(size);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		return t;
	}

	public AppBean getAppInfo() {
		return appInfo;
	}

	/**
	 * bean and config must be non-null; the name colour is reused for the download bar text.
	 */
	public void setBannerInfo(AppBean bean, BannerConfig config) {
		appInfo = bean;
		mName.setTextColor(config.getNameColor());
		mName.setText(bean.getName());
		mDetail.setTextColor(config.getDetailColor());
		mDetail.setText(bean.getDesc());
		mReward.setTextColor(config.getRewardColor());
		// getRewardTip appends the truncated money, unit and name to the given prefix.
		mReward.setText(bean.getRewardTip("激活获得"));
		mDownloadBar.setTextColor(config.getNameColor());
		ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(bean.getIconUrl(), mLogo);
		setupDownloadInfo(bean);
	}

	/**
	 * Shows the download bar while the app downloads or is paused, the description otherwise.
	 */
	public void setupDownloadInfo(AppBean bean) {
		appInfo = bean;
		AppStatus state = bean.getAppInstallState();
		// APP_DOWNLOAD_PAUSE counts as downloading, so a paused download keeps the bar visible and
		// the banner paused.
		boolean downloading = state == AppStatus.APP_DOWNLOADING || state == AppStatus.APP_DOWNLOAD_PAUSE;
		mDownloadBar.setDownloadStatus(bean);
		mDownloadBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
		mDetail.setVisibility(downloading ? View.GONE : View.VISIBLE);
		// For states DOWNLOADING, DOWNLOADING, DOWNLOAD_PAUSE, DOWNLOADED_NOT_INSTALL, the first
		// call requests a pause, the next two do nothing and the last requests a resume.
		if (downloading && !paused) {
			paused = true;
			callback.onPauseRequested();
		} else if (!downloading && paused) {
			paused = false;
			callback.onResumeRequested();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps before setBannerInfo, or with no install state, are ignored.
		if (appInfo == null || appInfo.getAppInstallState() == null) {
			return;
		}
		switch (appInfo.getAppInstallState()) {
		// An update and a first install both start a new download.
		case APP_CAN_UPDATE:
		case APP_NOT_INSTALLED:
			DownloadStarter.startDownload(getContext(), appInfo);
			break;
		case APP_DOWNLOAD_PAUSE:
			DownloadStarter.resumeDownload(getContext(), appInfo);
			break;
		case APP_DOWNLOADING:
			// Tapping while downloading pauses the task, which is identified by the download URL.
			DownloadHelper.sendPauseTask(getContext(), appInfo.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			PackageUtil.installApk(getContext(), appInfo.getDownloadUrl());
			break;
		default:
			break;
		}
	}
}
