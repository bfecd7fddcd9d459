package com.bratetra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bratetra.other.NetworkStatusView;

/**
 * The base class of the SDK screens: the content sits in a NetworkStatusView, which lays the
 * loading and error overlays above it. Tapping the error overlay calls onReload() when reload is
 * enabled, else onRetry().
 */
public class BaseActivity extends Activity {

	private NetworkStatusView statusView;

	private boolean reloadEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so it precedes setContentView
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		statusView = new NetworkStatusView(this) {
			@Override
			public void onRetry() {
				if (reloadEnabled) {
					onReload();
				} else {
					// Qualified call: a bare onRetry() here would call this anonymous override
					// again and recurse.
					BaseActivity.this.onRetry();
				}
			}
		};
		super.setContentView(statusView.getRootView());
	}

	/**
	 * Set before super.onCreate by screens whose error overlay reloads instead of retrying.
	 */
	public void setReloadEnabled(boolean enabled) {
		// The flag is read on each tap of the error overlay.
		this.reloadEnabled = enabled;
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * statusView exists only after onCreate, so content can be set only after super.onCreate.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Added at index 0 so the content stays beneath the overlays.
		((ViewGroup) statusView.getRootView()).addView(view, 0, params);
	}

	public void showLoading() {
		statusView.showProgress();
	}

	public void dismissLoading() {
		statusView.dismissProgress();
	}

	public void showError() {
		statusView.showEmptyView();
	}

	public void showLoadFailed() {
		// Progress is hidden before the error view is shown.
		dismissLoading();
		showError();
	}

	/**
	 * Subclasses override this to request again; the default only hides the error view.
	 */
	public void onRetry() {
		statusView.hideEmptyView();
	}

	/**
	 * Subclasses override this to reload; the default only hides the error view.
	 */
	public void onReload() {
		statusView.hideEmptyView();
	}
}
