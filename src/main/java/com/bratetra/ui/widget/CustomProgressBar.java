/*
 * Draws a horizontal progress bar as two stacked ImageViews in a FrameLayout: a background image
 * filling the view and a foreground image, chosen by color, whose width is progress divided by max
 * times the measured width. setProgress clamps the value and calls refreshProgress.
 * refreshProgress resizes the foreground directly on the thread that built the view, or posts the
 * resize to the Activity's UI thread otherwise. onMeasure records the width and resizes again when
 * it changes, so progress set before layout appears once the view is measured.
 */
package com.bratetra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bratetra.activity.DownloadBar;
import com.bratetra.other.Logger;
import com.bratetra.other.NinePatchUtils;

import java.util.HashMap;

public class CustomProgressBar extends FrameLayout {

	private ImageView progressView;
	private ImageView backgroundView;

	private Context   context;
	/**
	 * Id of the thread that ran the constructor; refreshProgress takes a call on this thread as
	 * able to resize views directly.
	 */
	private long threadId;

	private int viewWidth;
	private float progress;
	private int maxProgress = 100;

	private HashMap<DownloadBar.ProgressColor, String> colorBackgrounds = new HashMap<DownloadBar.ProgressColor, String>();
	/** 进度条背景图 */
	private String backgroundImage = "dianjin_progress_background.9.png";
	private String logTag = "CustomProgressBar";

	public CustomProgressBar(Context context, DownloadBar.ProgressColor color) {
		super(context);
		this.context = context;
		threadId = Thread.currentThread().getId();
		initBackgrounds();

		progressView = new ImageView(context);
		progressView.setVisibility(View.INVISIBLE);

		backgroundView = new ImageView(context);
		FrameLayout.LayoutParams backgroundLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		try {
			// If either load throws, the rest of this block is skipped and only the stack trace is
			// printed; the views are still added, lacking the images that were not set.
			progressView.setBackgroundDrawable(NinePatchUtils.loadDrawable(context, colorBackgrounds.get(color)));
			backgroundView.setBackgroundDrawable(NinePatchUtils.loadDrawable(context, backgroundImage));

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		addView(backgroundView, backgroundLayoutParams);
		addView(progressView, progressLayoutParams);

	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Logger.debug(logTag, "onLayout---mWidth=" + viewWidth + "---changed=" + changed);
		super.onLayout(changed, left, top, right, bottom);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Recomputes only on the first measure or when the width changes, e.g. from 300 to 320 px,
		// not on every measure pass.
		if ((viewWidth) == 0 || viewWidth != MeasureSpec.getSize(widthMeasureSpec)) {
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);

			Logger.debug(logTag, "onMeasure---mWidth=" + viewWidth);

			updateProgressWidth();
		}
	}

	private void initBackgrounds() {
		colorBackgrounds.put(DownloadBar.ProgressColor.BLUE, "dianjin_progressbar_background_default.9.png");
		colorBackgrounds.put(DownloadBar.ProgressColor.BROWN, "dianjin_progress_foreground_brown.9.png");
		colorBackgrounds.put(DownloadBar.ProgressColor.ORANGE, "dianjin_progress_foreground_orange.9.png");
		colorBackgrounds.put(DownloadBar.ProgressColor.PINK, "dianjin_progress_foreground_pink.9.png");

	}

	/**
	 * 设置最大进度值
	 * 
	 * @param max
	 *            最大进度值
	 * 
	 **/
	public void setMax(int max) {
		if (max < 0)
			max = 0;
		else
			this.maxProgress = max;
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 *            当前进度
	 */
	public synchronized void setProgress(float progress) {
		// Clamps into the range 0 to maxProgress: with max 100, -5 becomes 0 and 150 becomes 100.
		if (progress < 0) {
			this.progress = 0;
		} else if (progress > maxProgress) {
			this.progress = maxProgress;
		} else {
			this.progress = progress;
		}

		refreshProgress();
	}

	public synchronized void refreshProgress() {
		// Off the constructing thread, the context must be an Activity, because the resize is
		// posted through runOnUiThread.
		if (threadId == Thread.currentThread().getId()) {
			updateProgressWidth();
		} else {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					refreshFromUi(CustomProgressBar.this);
				}
			});
		}
	}

	private void updateProgressWidth() {
		float percentage = progress / maxProgress; 
		// Worked case: max 100, progress 40, width 300 gives 0.4 * 300 = 120 px, so the foreground
		// is shown 120 px wide; progress 3 gives 9 px, which is not above 10, so the foreground is
		// hidden instead.
		if (percentage * viewWidth > 10 && viewWidth != 0) {
			int width = (int) (percentage * viewWidth);
			Logger.debug(logTag, "doRrefreshProgress-----mWidth=" + viewWidth + "---width=" + width);
			if (progressView.getVisibility() != View.VISIBLE) {
				progressView.setVisibility(View.VISIBLE);
			}
			progressView.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));

		} else {
			if (progressView.getVisibility() == View.VISIBLE) {
				progressView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public static void refreshFromUi(CustomProgressBar bar) {
		bar.updateProgressWidth();
	}
}
