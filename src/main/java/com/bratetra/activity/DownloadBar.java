/*
 * Shows a download's state as a 30dp strip: a status label top left, the remaining size top right,
 * and a 12dp progress bar along the bottom. Callers either pass a whole AppBean to
 * setDownloadStatus, which picks what to show from the install state and treats progress as a
 * percent, or call setTotalFileSize once and then setProgress many times, which clamps progress
 * against max. Both paths work out the remaining bytes from the total size and the unfilled share
 * of the bar.
 */
package com.bratetra.activity;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetra.other.AppBean;
import com.bratetra.other.Logger;
import com.bratetra.other.StoragePaths;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.ViewFactory;
import com.bratetra.ui.widget.CustomProgressBar;

public class DownloadBar extends RelativeLayout {

	/**
	 * Colour of the progress bar; if it is null, blue is used instead.
	 */
	private ProgressColor style;

	private CustomProgressBar progressBar;
	private TextView statusView;
	private TextView remainSizeView ;
	private long totalFileSize;
	/**
	 * Upper bound for setProgress. It defaults to 100, so progress reads as a percent.
	 */
	private int max = 100;
	private float progress;

	public DownloadBar(Context context,ProgressColor style) {
		super(context);
		this.style = style;
		Logger.log("DownloadBar", "DownloadBar="+style);
		buildLayout();
	}

	public enum ProgressColor {
		BLUE, BROWN, PINK, ORANGE
	}

	public CustomProgressBar getProgressBar() {
		return progressBar;
	}
	public void setTotalFileSize(long size) {
		totalFileSize = size;

	}

	public void setTextColor(int color) {
		remainSizeView.setTextColor(color);
		statusView.setTextColor(color);
	}

	/**
	 * Only the paused and downloading states show a label; every other state hides it.
	 */
	private void setDownloadProgressState(StoragePaths.AppStatus aes) {
		switch (aes) {
			case APP_DOWNLOAD_PAUSE:
				statusView.setVisibility(View.VISIBLE);
				statusView.setText("暂停");
				break;
			case APP_DOWNLOADING:
				statusView.setVisibility(View.VISIBLE);
				statusView.setText("下载中");
				break;
			default:
				statusView.setVisibility(View.GONE);
				break;
		}
	}
	/**
	 * Stores the total size first, so later setProgress calls work out the remaining size for this
	 * app.
	 */
	public void setDownloadStatus(AppBean bean){
		setTotalFileSize(bean.getSize());
		setDownloadProgressState(bean.getAppInstallState());
		updateProgressVisibility(bean.getAppInstallState(),
				bean.getProgress(), bean.getSize());
	}
	/**
	 * Hides the bar and the remaining size for the not installed, updatable,
	 * downloaded-but-not-installed and installed states, and shows them for all other states. The
	 * remaining size treats progress as a percent: apkSize 2000 and progress 25 give 2000 * 75 /
	 * 100 = 1500 bytes before formatting.
	 */
	private void updateProgressVisibility(StoragePaths.AppStatus state, float progress, int apkSize) {
		if ((state == StoragePaths.AppStatus.APP_NOT_INSTALLED)
				|| (state==StoragePaths.AppStatus.APP_CAN_UPDATE)
				|| (state == StoragePaths.AppStatus.APP_DOWNLOADED_NOT_INSTALL)
				|| (state == StoragePaths.AppStatus.APP_INSTALLED)) {
			progressBar.setVisibility(View.GONE);
			remainSizeView.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			remainSizeView.setVisibility(View.VISIBLE);

			float remain = apkSize * (100 - progress) / 100;
			remainSizeView.setText("剩余:" + DensityUtils.formatFileSize(getContext(), (long) remain));
			progressBar.setProgress(progress);
		}
	}
	/**
	 * Only later setProgress calls use the new max; the bar's current value is not rescaled.
	 */
	public void setMax(int max) {
		// negative values are ignored
		if (max >= 0) {
			this.max = max;
		}

	}

	/**
	 * Synchronized, so two calls run one after the other. Input is clamped to 0..max: with max
	 * 100, -5 becomes 0 and 150 becomes 100. The remaining size is the unfilled share of the
	 * total, so a total of 1000 at progress 40 gives 1000 * 60 / 100 = 600.
	 */
	synchronized public void setProgress(float progress) {
		if (progress < 0) {
			this.progress = 0;
		} else if (progress > max) {
			this.progress = max;
		} else {
			this.progress = progress;
		}
		progressBar.setProgress(this.progress);
		long remain = (long) (totalFileSize * (max - this.progress) / max);
		remainSizeView.setText("剩余:" + DensityUtils.formatFileSize(getContext(), remain));
	}

	/**
	 * Creates the three views, then adds them. The progress bar goes in last, so the
	 * RelativeLayout draws it after the two labels.
	 */
	private void buildLayout() {
		RelativeLayout downloadViewRoot = createContainer();
		statusView = createStatusView();
		progressBar = createProgressBar();
		remainSizeView = createRemainSizeView();
		downloadViewRoot.addView(statusView);
		downloadViewRoot.addView(remainSizeView);
		downloadViewRoot.addView(progressBar);
		addView(downloadViewRoot);
	}

	private RelativeLayout createContainer() {
		RelativeLayout downloadViewRoot = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 30.0F));
		downloadViewRoot.setLayoutParams(rootViewParams);
		return downloadViewRoot;
	}

	private CustomProgressBar createProgressBar() {
		CustomProgressBar progressBar;
		if (style != null) {
			progressBar = new CustomProgressBar(getContext(), style);
		} else {
			progressBar = new CustomProgressBar(getContext(), ProgressColor.BLUE);
		}
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 12.0F));
		progressBarParams.addRule(ALIGN_PARENT_BOTTOM);
		progressBar.setLayoutParams(progressBarParams);
		return progressBar;
	}

	private TextView createStatusView() {
		TextView infoText = ViewFactory.createView(ViewFactory.ViewType.APPSUMMARY);
		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusParams.addRule(ALIGN_PARENT_TOP);
		statusParams.addRule(ALIGN_PARENT_LEFT);
		infoText.setLayoutParams(statusParams);
		infoText.setText("下载中");
		return infoText;
	}

	private TextView createRemainSizeView() {
		TextView infoText = ViewFactory
				.createView(ViewFactory.ViewType.REMAIN_FILE_SIZE);
		RelativeLayout.LayoutParams progressInfoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressInfoParams.addRule(ALIGN_PARENT_TOP);
		progressInfoParams.addRule(ALIGN_PARENT_RIGHT);
		infoText.setLayoutParams(progressInfoParams);
		return infoText;
	}
}
