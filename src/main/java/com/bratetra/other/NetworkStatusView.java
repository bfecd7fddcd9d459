/*
 * Wraps caller content in a FrameLayout together with two overlays that are created on first use.
 * One overlay is a loading panel with a spinner; the other is a full-size white panel that calls
 * onRetry when tapped. Subclasses put their content in through init, which the constructor calls,
 * and addView. They can override onRetry to reload. Showing the loading panel brings it to the
 * front; hiding either overlay only makes it INVISIBLE, so each overlay is built once and then
 * reused.
 */
package com.bratetra.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NetworkStatusView {
    protected Context context;
    protected FrameLayout rootLayout;
    private View progressView;
    private View emptyView;
    /**
     * A single listener forwards taps to onRetry, so a subclass override of onRetry is the one
     * that runs.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkStatusView.this.onRetry();
        }
    };

    public NetworkStatusView(Context context) {
        this.context = context;
        this.rootLayout = new FrameLayout(this.context);
        // init runs inside the constructor, so a subclass's own field initializers have not yet
        // run when its init override executes.
        this.init();
    }

    private void addEmptyView() {
        this.emptyView = this.createEmptyLayout();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The panel is visible as soon as it is added, since only showEmptyView creates it.
        this.emptyView.setVisibility(View.VISIBLE);
        this.rootLayout.addView(this.emptyView, params);
    }

    private void addProgressView() {
        this.progressView = this.createProgressLayout();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // No visibility is set here; the new view is visible by default, and showProgress sets
        // VISIBLE anyway.
        this.rootLayout.addView(this.progressView, params);
    }

    /**
     * Content fills the root. In a FrameLayout, views added later draw above earlier ones.
     */
    protected void addView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.addView(view, params);
    }

    /**
     * Hook for subclasses to build their content, usually through addView.
     */
    protected void init() {
    }

    /**
     * The view to attach to a window; this class is not a View itself.
     */
    public View getRootView() {
        return this.rootLayout;
    }

    public void showProgress() {
        Logger.debug("progress","showProgress");
        if (this.progressView == null) {
            this.addProgressView();
        }

        // Needed because content or the empty panel added after the progress view would otherwise
        // draw over it.
        this.progressView.bringToFront();
        this.progressView.setVisibility(View.VISIBLE);
    }

    public void dismissProgress() {
        Logger.debug("progress","dismissProgress");
        if (this.progressView != null) {
            // Hidden with INVISIBLE, so the view keeps its place in the layout.
            this.progressView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * There is no bringToFront here. The panel keeps the stacking position it got when first
     * added, so content added later through addView draws over it.
     */
    public void showEmptyView() {
        if (this.emptyView == null) {
            this.addEmptyView();
        }

        this.emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Called when the empty panel is tapped. By default it only hides the panel; an override that
     * reloads should also call this to hide it.
     */
    public void onRetry() {
        this.hideEmptyView();
    }

    /**
     * False until the panel has been shown once.
     */
    public boolean isEmptyViewShowing() {
        return this.emptyView == null ? false : this.emptyView.getVisibility() == View.VISIBLE;
    }

    private LinearLayout createEmptyLayout() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Stops the panel's children from taking focus.
        linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        linearLayout.addView(this.createEmptyContent());
        return linearLayout;
    }

    private LinearLayout createEmptyContent() {
        LinearLayout emptyContent = new LinearLayout(this.context);
        emptyContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Clickable and opaque white, so the panel takes every tap and hides the content below it.
        emptyContent.setClickable(true);
        emptyContent.setGravity(Gravity.CENTER);
        emptyContent.setOrientation(LinearLayout.VERTICAL);
        emptyContent.setBackgroundColor(Color.WHITE);
        emptyContent.addView(this.createNoDataText());
        emptyContent.addView(this.createRetryText());
        // The listener sits on the inner content, which fills the outer layout, so a tap anywhere
        // on the panel retries.
        emptyContent.setOnClickListener(this.retryClickListener);
        return emptyContent;
    }

    private TextView createNoDataText() {
        TextView view = new TextView(this.context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // setCompoundDrawables draws a drawable only within the bounds already set on it, so they
        // are set here: 133 by 100 dp, converted to pixels.
        Drawable drawable = BannerDrawables.getDrawable(this.context, "dianjin_none_data.png");
        drawable.setBounds(0, 0, DensityUtils.dip2px(this.context, 133.0F), DensityUtils.dip2px(this.context, 100.0F));
        // The image sits above the text.
        view.setCompoundDrawables(null, drawable, null, null);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablePadding(DensityUtils.dip2px(this.context, 8.0F));
        int padding = DensityUtils.dip2px(this.context, 20.0F);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.parseColor("#969696"));
        view.setTextSize(18.0F);
        view.setText("网络不给力，请稍候重试");
        return view;
    }

    private TextView createRetryText() {
        TextView view = new TextView(this.context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setTextSize(18.0F);
        view.setTextColor(Color.parseColor("#0099ff"));
        int padding = DensityUtils.dip2px(this.context, 6.0F);
        view.setPadding(padding, padding, padding, padding);
        view.setText("点击刷新");
        return view;
    }

    private LinearLayout createProgressLayout() {
        LinearLayout progressLayout = new LinearLayout(this.context);
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        progressLayout.addView(this.createProgressBar());
        return progressLayout;
    }

    private LinearLayout createProgressBar() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        try {
            // If the nine-patch fails to load, the error is printed and the row has no background,
            // but the spinner and text are still added.
            linearLayout.setBackgroundDrawable(NinePatchUtils.loadDrawable(this.context, "dianjin_progress_bg.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The spinner is added first, then the text beside it, since the row is horizontal.
        linearLayout.addView(new ProgressBar(this.context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(this.createLoadingText());
        return linearLayout;
    }

    private TextView createLoadingText() {
        TextView view = new TextView(this.context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setTextSize(15.0F);
        view.setTextColor(Color.WHITE);
        view.setText("努力加载中...");
        return view;
    }
}
