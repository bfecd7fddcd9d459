package com.bratetra.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A FrameLayout host that can overlay a loading spinner and a tap-to-retry empty state on the
 * content. Both views are created lazily.
 */
public class NetworkStatusView {
    protected Context context;
    protected FrameLayout rootLayout;
    private View progressView;
    private View emptyView;
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkStatusView.this.onRetry();
        }
    };

    public NetworkStatusView(Context context) {
        this.context = context;
        this.rootLayout = new FrameLayout(this.context);
        this.init();
    }

    private void addEmptyView() {
        this.emptyView = this.createEmptyLayout();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // 17 is Gravity.CENTER. The -1 values are MATCH_PARENT and the -2 values are WRAP_CONTENT.
        params.gravity = 17;
        // 0 is View.VISIBLE.
        this.emptyView.setVisibility(0);
        this.rootLayout.addView(this.emptyView, params);
    }

    private void addProgressView() {
        this.progressView = this.createProgressLayout();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 17;
        this.rootLayout.addView(this.progressView, params);
    }

    protected void addView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        this.rootLayout.addView(view, params);
    }

    /**
     * Hook, called from the constructor, that runs before any subclass field initializers.
     */
    protected void init() {
    }

    public View getRootView() {
        return this.rootLayout;
    }

    public void showProgress() {
        Logger.debug("progress","showProgress");
        if (this.progressView == null) {
            this.addProgressView();
        }

        // Brought to the front so the spinner covers any content added after it.
        this.progressView.bringToFront();
        this.progressView.setVisibility(0);
    }

    public void dismissProgress() {
        Logger.debug("progress","dismissProgress");
        if (this.progressView != null) {
            // 4 is View.INVISIBLE, so the view keeps its place in the layout.
            this.progressView.setVisibility(4);
        }

    }

    public void showEmptyView() {
        if (this.emptyView == null) {
            this.addEmptyView();
        }

        this.emptyView.setVisibility(0);
    }

    public void hideEmptyView() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(4);
        }

    }

    /**
     * The base class only hides the empty view. Subclasses override this to reload.
     */
    public void onRetry() {
        this.hideEmptyView();
    }

    public boolean isEmptyViewShowing() {
        return this.emptyView == null ? false : this.emptyView.getVisibility() == 0;
    }

    private LinearLayout createEmptyLayout() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setGravity(1);
        linearLayout.setOrientation(1);
        // 393216 is FOCUS_BLOCK_DESCENDANTS.
        linearLayout.setDescendantFocusability(393216);
        linearLayout.addView(this.createEmptyContent());
        return linearLayout;
    }

    private LinearLayout createEmptyContent() {
        LinearLayout emptyContent = new LinearLayout(this.context);
        emptyContent.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // Clickable, so a tap anywhere on the empty state triggers onRetry().
        emptyContent.setClickable(true);
        emptyContent.setGravity(17);
        emptyContent.setOrientation(1);
        emptyContent.setBackgroundColor(-1);
        emptyContent.addView(this.createNoDataText());
        emptyContent.addView(this.createRetryText());
        emptyContent.setOnClickListener(this.retryClickListener);
        return emptyContent;
    }

    private TextView createNoDataText() {
        TextView view = new TextView(this.context);
        view.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        Drawable drawable = BannerDrawables.getDrawable(this.context, "dianjin_none_data.png");
        drawable.setBounds(0, 0, DensityUtils.dip2px(this.context, 133.0F), DensityUtils.dip2px(this.context, 100.0F));
        view.setCompoundDrawables(null, drawable, null, null);
        view.setGravity(17);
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
        view.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        view.setTextSize(18.0F);
        view.setTextColor(Color.parseColor("#0099ff"));
        int padding = DensityUtils.dip2px(this.context, 6.0F);
        view.setPadding(padding, padding, padding, padding);
        view.setText("点击刷新");
        return view;
    }

    private LinearLayout createProgressLayout() {
        LinearLayout progressLayout = new LinearLayout(this.context);
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        progressLayout.setGravity(17);
        progressLayout.setOrientation(1);
        progressLayout.setDescendantFocusability(393216);
        progressLayout.addView(this.createProgressBar());
        return progressLayout;
    }

    private LinearLayout createProgressBar() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(0);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

        try {
            // If the background cannot be loaded, the spinner is still shown, without a
            // background.
            linearLayout.setBackgroundDrawable(NinePatchUtils.loadDrawable(this.context, "dianjin_progress_bg.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        linearLayout.addView(new ProgressBar(this.context), new LinearLayout.LayoutParams(-2, -2));
        linearLayout.setGravity(16);
        linearLayout.addView(this.createLoadingText());
        return linearLayout;
    }

    private TextView createLoadingText() {
        TextView view = new TextView(this.context);
        view.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        view.setTextSize(15.0F);
        view.setTextColor(-1);
        view.setText("努力加载中...");
        return view;
    }
}
