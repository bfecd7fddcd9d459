package com.bratetra.activity;

import android.app.Activity;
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

import com.bratetra.other.BannerDrawables;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.NinePatchUtils;

/**
 * The base class of the SDK screens: the content sits in a FrameLayout, with a loading overlay
 * and an error overlay added above it on demand. Tapping the error overlay calls onReload() when
 * reload is enabled, else onRetry().
 */
public class BaseActivity extends Activity {

	private FrameLayout rootLayout;

	private View loadingView;

	private View errorView;

	private boolean reloadEnabled = false;

	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (reloadEnabled) {
				onReload();
			} else {
				onRetry();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new FrameLayout(this);
		super.setContentView(rootLayout);
	}

	/**
	 * Set before super.onCreate by screens whose error overlay reloads instead of retrying.
	 */
	public void setReloadEnabled(boolean enabled) {
		this.reloadEnabled = enabled;
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Added at index 0 so the content stays beneath the overlays.
		rootLayout.addView(view, 0, params);
	}

	public void showLoading() {
		if (loadingView == null) {
			loadingView = buildLoadingView();
			rootLayout.addView(loadingView);
		}
		loadingView.bringToFront();
		loadingView.setVisibility(View.VISIBLE);
	}

	public void dismissLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	public void showError() {
		if (errorView == null) {
			errorView = buildErrorView();
			rootLayout.addView(errorView);
		}
		errorView.bringToFront();
		errorView.setVisibility(View.VISIBLE);
	}

	public void showLoadFailed() {
		dismissLoading();
		showError();
	}

	public void hideError() {
		if (errorView != null) {
			errorView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Subclasses override this to request again; the default only hides the error view.
	 */
	public void onRetry() {
		hideError();
	}

	/**
	 * Subclasses override this to reload; the default only hides the error view.
	 */
	public void onReload() {
		hideError();
	}

	private LinearLayout buildErrorView() {
		LinearLayout bg = new LinearLayout(this);
		bg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The whole area, not only the retry text, triggers the listener.
		bg.setClickable(true);
		bg.setGravity(Gravity.CENTER);
		bg.setOrientation(LinearLayout.VERTICAL);
		bg.setBackgroundColor(Color.WHITE);
		bg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		TextView t = new TextView(this);
		t.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Drawable icon = BannerDrawables.getAssetDrawable(this, "dianjin_none_data.png");
		if (icon != null) {
			icon.setBounds(0, 0, DensityUtils.dipToPx(this, 133), DensityUtils.dipToPx(this, 100));
			t.setCompoundDrawables(null, icon, null, null);
		}
		t.setGravity(Gravity.CENTER);
		t.setCompoundDrawablePadding(DensityUtils.dipToPx(this, 6));
		int margin = DensityUtils.dipToPx(this, 24);
		t.setPadding(margin, margin, margin, margin);
		t.setTextColor(Color.parseColor("#969696"));
		t.setTextSize(18.0f);
		t.setText("网络不给力，请稍候重试");
		bg.addView(t);

		TextView retry = new TextView(this);
		retry.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		retry.setTextSize(18.0f);
		retry.setTextColor(Color.parseColor("#0099ff"));
		int padding = DensityUtils.dipToPx(this, 6);
		retry.setPadding(padding, padding, padding, padding);
		retry.setText("点击刷新");
		bg.addView(retry);

		bg.setOnClickListener(retryListener);
		return bg;
	}

	private LinearLayout buildLoadingView() {
		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		root.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		try {
			row.setBackgroundDrawable(NinePatchUtils.loadDrawable(this, "dianjin_progress_bg.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		row.addView(new ProgressBar(this), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView t = new TextView(this);
		t.setTextSize(15);
		t.setTextColor(Color.WHITE);
		t.setText("努力加载中...");
		row.addView(t);
		root.addView(row, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return root;
	}
}
