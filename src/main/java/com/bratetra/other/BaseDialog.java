/*
 * Builds a dialog whose window holds a transparent FrameLayout: caller content sits at index 0,
 * with a loading overlay and an error overlay built lazily above it. showLoading and showError
 * create their overlay on first use, bring it to the front and make it visible. The hide methods
 * only change visibility, so a created overlay stays in the layout. Tapping the error area calls
 * onRetryClicked. Both setContentView overrides need rootLayout, which exists only once onCreate
 * has run.
 */
package com.bratetra.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The base class for common dialog including progress view and error view
 */
public class BaseDialog extends Dialog {

	private FrameLayout rootLayout;

	private View loadingView;

	private View errorView;

	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onRetryClicked();
		}
	};

	public BaseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before any content is set on the window, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootLayout = new FrameLayout(getContext());

		// Calls Dialog's version directly because the overrides below insert views into rootLayout
		// instead of replacing the window content.
		super.setContentView(rootLayout);

		// 默认对话框背景透明
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	protected void initErrorView() {
		errorView = buildErrorView();
		rootLayout.addView(errorView);
	}

	protected void initLoadingView() {
		loadingView = buildLoadingView();
		rootLayout.addView(loadingView);
	}

	@Override
	public void setContentView(View view) {
		// Inserting at index 0 keeps content beneath any overlay, but earlier content is not
		// removed, so a second call stacks both views.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.addView(view, 0, lp);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Any child beyond the overlays is the old content at index 0, which is replaced.
		if (rootLayout.getChildCount() > (loadingView == null ? 0 : 1) + (errorView == null ? 0 : 1)) {
			// Example: only the loading view has been created, plus one content view, giving 2 >
			// 1, so index 0 is removed. With no content yet, 1 > 1 fails and nothing is removed.
			rootLayout.removeViewAt(0);
		}
		rootLayout.addView(view, 0, params);
	}

	/**
	 * Show the common progress view.
	 */
	public void showLoading() {
		if (loadingView == null) {
			initLoadingView();
		}
		// bringToFront moves the overlay to the end of rootLayout's children so it draws over the
		// content and the other overlay; content keeps index 0.
		loadingView.bringToFront();
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide the common progress view.
	 */
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Show the common error view which will show something like: "Network error"
	 * and refresh button.
	 */
	public void showError() {
		if (errorView == null) {
			initErrorView();
		}
		errorView.bringToFront();
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide the common error view. It's usually hided after refresh button is
	 * clicked.
	 */
	public void hideError() {
		if (errorView != null) {
			errorView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs when the error area is tapped. The base version only hides the error view, so any
	 * reload has to come from an override.
	 */
	public void onRetryClicked() {
		hideError();
	}

	private LinearLayout buildErrorView() {
		LinearLayout bg = new LinearLayout(getContext());

		bg.setGravity(Gravity.CENTER_HORIZONTAL);
		bg.setOrientation(LinearLayout.VERTICAL);

		bg.setBackgroundColor(Color.TRANSPARENT);

		// Keeps focus off the overlay's children.
		bg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		bg.addView(buildErrorContent());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		bg.setLayoutParams(params);

		// Built GONE, so initErrorView adds it hidden until showError makes it visible. The
		// loading view is built visible instead.
		bg.setVisibility(View.GONE);

		return bg;
	}

	private LinearLayout buildErrorContent() {
		LinearLayout bg = new LinearLayout(getContext());

		bg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Clickable over the whole overlay, so a tap anywhere in it reaches retryListener.
		bg.setClickable(true);

		bg.setBackgroundColor(Color.TRANSPARENT);

		bg.setGravity(Gravity.CENTER);

		bg.setOrientation(LinearLayout.VERTICAL);

		bg.addView(buildErrorText());
		bg.addView(buildRetryText());

		bg.setOnClickListener(retryListener);

		return bg;
	}

	private TextView buildErrorText() {
		TextView t = new TextView(getContext());

		t.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Drawable icon = BannerDrawables.getAssetDrawable(getContext(), "dianjin_none_data.png");
		// Sets explicit bounds of 133 by 100 dp in pixels, because setCompoundDrawables draws a
		// drawable at its own bounds.
		icon.setBounds(0, 0, DensityUtils.dipToPx(getContext(), 133), DensityUtils.dipToPx(getContext(), 100));
		t.setCompoundDrawables(null, icon, null, null);
		t.setGravity(Gravity.CENTER);
		t.setCompoundDrawablePadding(DensityUtils.dipToPx(getContext(), 6));
		int margin = DensityUtils.dipToPx(getContext(), 24);
		t.setPadding(margin, margin, margin, margin);

		t.setTextColor(Color.parseColor("#969696"));
		t.setTextSize(18.0f);
		t.setText("网络不给力，请稍候重试");
		return t;
	}

	private TextView buildRetryText() {
		TextView t = new TextView(getContext());

		t.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		t.setTextSize(18.0f);

		t.setTextColor(Color.parseColor("#0099ff"));

		int padding = DensityUtils.dipToPx(getContext(), 6);

		t.setPadding(padding, padding, padding, padding);

		t.setText("点击刷新");

		return t;
	}

	private LinearLayout buildLoadingView() {
		LinearLayout root = new LinearLayout(getContext());

		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);

		root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		root.setBackgroundColor(Color.TRANSPARENT);
		root.addView(buildLoadingRow());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		root.setLayoutParams(params);

		return root;
	}

	private LinearLayout buildLoadingRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		try {
			// A failure to load the background is only printed; the row still shows, without it.
			Drawable background = NinePatchUtils.loadDrawable(getContext(), "dianjin_progress_bg.9.png");
			row.setBackgroundDrawable(background);
		} catch (Exception e) {
			e.printStackTrace();
		}

		row.addView(new ProgressBar(getContext()),
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		row.setGravity(Gravity.CENTER_VERTICAL);

		row.addView(buildLoadingText());

		return row;
	}

	private TextView buildLoadingText() {
		TextView t = new TextView(getContext());
		t.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		t.setTextSize(15);
		t.setTextColor(Color.WHITE);
		t.setText("努力加载中...");
		return t;
	}

}
