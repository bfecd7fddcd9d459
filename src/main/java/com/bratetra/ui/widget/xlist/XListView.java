/*
 * The pull state is the header text's layout height. Touch moves grow it at 1/1.8 of the finger's
 * travel. On release it either locks at the threshold and calls onRefresh(), or collapses to 0.
 * The footer text acts as a load-more button, shown only while pull-load is enabled, and it shows
 * current/total counts until a load starts. The host must call stopRefresh(), and stopLoadMore()
 * or onLoadMoreFailed(), when its work ends, because the refreshing and loadingMore flags block
 * new requests until then.
 */
package com.bratetra.ui.widget.xlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.other.DensityUtils;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the header past its
 * threshold and releasing calls onRefresh(); reaching or tapping the footer calls onLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * With no listener set, neither pull-to-refresh nor load-more ever starts.
	 */
	private XListViewListener listener;
	private TextView headerText;
	private TextView footerText;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private String refreshTime = "";
	private int totalItemCount = 0;
	private int currentItemCount = 0;
	/**
	 * -1 means no drag is being tracked, so the first move after it counts as zero travel.
	 */
	private float lastY = -1;
	/**
	 * 60 dp in pixels. A header taller than this when the finger lifts triggers a refresh.
	 */
	private final int threshold;

	public XListView(Context context) {
		super(context);
		threshold = DensityUtils.dip2px(context, 60);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(Color.GRAY);
		// The header text starts at height 0, so the header stays hidden until it is pulled.
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.GRAY);
		int padding = DensityUtils.dip2px(context, 12);
		footerText.setPadding(0, padding, 0, padding);
		// The footer stays hidden until setPullLoadEnable(true).
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// During a refresh the header stays open; stopRefresh() collapses it later.
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Toggling either way clears loadingMore, so an unfinished load no longer blocks the next
		// one.
		loadingMore = false;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
		updateFooter();
	}

	/**
	 * True while a pull-to-refresh runs.
	 */
	public boolean isRefreshing() {
		return refreshing;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		updateFooter();
	}

	public void onLoadMoreFailed() {
		loadingMore = false;
		// This text stays until a load starts or updateFooter() runs, and a tap on the footer
		// retries through startLoadMore().
		footerText.setText("加载失败，点击重试");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		updateHeader();
	}

	public void setTotalItemCount(int count) {
		totalItemCount = count;
		updateFooter();
	}

	public void setCurrentItemCount(int count) {
		currentItemCount = count;
		updateFooter();
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loadingMore && listener != null) {
			loadingMore = true;
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	private void updateFooter() {
		if (!loadingMore) {
			// For example, current 20 and total 45 give "查看更多 (20/45)". A total of 0 shows no
			// counts.
			footerText.setText(totalItemCount > 0 ? "查看更多 (" + currentItemCount + "/" + totalItemCount + ")" : "查看更多");
		}
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		// Clamped at 0, so dragging upward can't make the height negative.
		lp.height = Math.max(0, height);
		headerText.setLayoutParams(lp);
		updateHeader();
	}

	private void updateHeader() {
		// With a 120 px threshold, a 150 px header reads 松开刷新 and a 100 px header reads 下拉刷新.
		String state = refreshing ? "正在刷新..." : (getHeaderHeight() > threshold ? "松开刷新" : "下拉刷新");
		headerText.setText(refreshTime == null || refreshTime.length() == 0 ? state : state + "\n" + refreshTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y keeps the delta independent of where the view sits. The division by 1.8
			// below makes the header lag the finger: 90 px of travel adds 50 px.
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header only grows with the list at its top. An already open header also follows
			// upward drags, which shrink it.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + dy / 1.8f));
			}
			break;
		// Up, cancel and every other action end the drag here.
		default:
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				// With refresh disabled or no listener set, the header just collapses.
				if (pullRefreshEnable && getHeaderHeight() > threshold && listener != null) {
					refreshing = true;
					// The header snaps to the threshold height and stays open there while the
					// refresh runs.
					setHeaderHeight(threshold);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event still goes to ListView, so the list scrolls as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and the footer, so the last position is the footer.
		// Load-more fires when the list comes to rest with the footer in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
