/*
 * Progress bar for the detail page, built from two ImageViews in a FrameLayout: a background image
 * filling the view and a colored foreground whose width is progress divided by max times the
 * measured width. Values go in through setProgress, which clamps them. The resize then happens at
 * once on the thread that created the bar, or is posted to the Activity's UI thread from any other
 * thread. onMeasure repeats the resize whenever the width changes, so a value set before the first
 * layout is drawn once a width is known.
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

/**
 * Same behaviour as CustomProgressBar, with detail-page images.
 */
public class DetailProgressBar extends FrameLayout {

    private ImageView progressView;
    private ImageView backgroundView;

    private Context   context;
    /**
     * Captured in the constructor; refreshProgress takes a call on this thread as able to resize
     * views directly.
     */
    private long threadId;

    private int viewWidth;
    private float progress;
    private int maxProgress = 100;

    private HashMap<DownloadBar.ProgressColor, String> colorBackgrounds = new HashMap<DownloadBar.ProgressColor, String>();
    /** 进度条背景图 */
    private String backgroundImage = "dianjin_detail_progress_bg.png";
    private String logTag = "DetailProgressBar";

    public DetailProgressBar(Context context, DownloadBar.ProgressColor color) {
        super(context);
        this.context = context;
        threadId = Thread.currentThread().getId();
        // Must run before the images are loaded below, because the foreground name is looked up in
        // colorBackgrounds.
        initBackgrounds();

        progressView = new ImageView(context);
        // The foreground starts hidden and appears only once updateProgressWidth computes more
        // than 10 px.
        progressView.setVisibility(View.INVISIBLE);

        backgroundView = new ImageView(context);
        FrameLayout.LayoutParams backgroundLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams progressLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        try {

            // A failure in either load is only printed; the bar is still assembled, lacking the
            // image that failed and any after it.
            progressView.setBackgroundDrawable(NinePatchUtils.loadDrawable(
                    context, colorBackgrounds.get(color)));
            backgroundView.setBackgroundDrawable(NinePatchUtils.loadDrawable(
                    context, backgroundImage));

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        addView(backgroundView, backgroundLayoutParams);
        addView(progressView, progressLayoutParams);

    }

    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        Logger.debug(logTag, "onLayout---mWidth=" + viewWidth + "---changed="
                + changed);
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // viewWidth 0 means not yet measured; e.g. 0 then 480 triggers a resize, and a second 480
        // does not.
        if ((viewWidth) == 0
                || viewWidth != MeasureSpec.getSize(widthMeasureSpec)) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);

            Logger.debug(logTag, "onMeasure---mWidth=" + viewWidth);

            updateProgressWidth();
        }
    }

    private void initBackgrounds() {
        colorBackgrounds.put(DownloadBar.ProgressColor.BLUE,
                "dianjin_detail_progress_blue.9.png");
        colorBackgrounds.put(DownloadBar.ProgressColor.BROWN,
                "dianjin_detail_progress_brown.9.png");
        colorBackgrounds.put(DownloadBar.ProgressColor.ORANGE,
                "dianjin_detail_progress_orange.9.png");
        colorBackgrounds.put(DownloadBar.ProgressColor.PINK,
                "dianjin_detail_progress_pink.9.png");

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
        // Out-of-range values are pinned: with max 100, 250 is stored as 100 and -1 as 0.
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

        // Otherwise the context is cast to Activity to reach its UI thread, so a bar updated from
        // another thread needs an Activity context.
        if (threadId == Thread.currentThread().getId()) {
            updateProgressWidth();
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    refreshFromUi(DetailProgressBar.this);
                }
            });
        }
    }

    private void updateProgressWidth() {
        // progress is a float, so this division does not truncate: 25 of 100 gives 0.25.
        float percentage = progress / maxProgress;
        // Example: width 200 at 25% gives 50 px, so the foreground is shown 50 px wide; 4% gives 8
        // px, which is not above 10, so the foreground is hidden.
        if (percentage * viewWidth > 10 && viewWidth != 0) {
            int width = (int) (percentage * viewWidth);
         
            Logger.debug(logTag, "doRrefreshProgress-----mWidth=" + viewWidth
                    + "---width=" + width);
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
            progressView.setLayoutParams(new FrameLayout.LayoutParams(width,
                    LayoutParams.MATCH_PARENT));

        } else {
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Static entry used by the posted Runnable to resize on the UI thread.
     */
    public static void refreshFromUi(DetailProgressBar bar) {
        bar.updateProgressWidth();
    }
}
