/*
 * Shows one list type's offer apps in an XListView inside the network status view, asking the
 * server for pageSize items per request. Pull-to-refresh goes from onRefresh to refreshAppList.
 * Paging goes from onLoadMore or checkEmptyState to loadNextPage and then fetchAppPage. Both web
 * callbacks end in onAppsLoaded, which stores the server total as the registry limit and turns
 * load-more on or off. The callbacks never add rows themselves; they call notifyDataSetChanged on
 * an adapter built over DownloadTaskRegistry's task list for this type. Tapping an item toggles
 * its expanded layout, and scrollHandler then scrolls that layout into view.
 */
package com.bratetra.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.bratetra.DianJinPlatform;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.ui.widget.xlist.XListView;
import com.bratetra.webservice.WebServiceListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List of offer apps of one list type with pull to refresh and paging of pageSize items.
 */
public class AppListController extends NetworkStatusView implements
		XListView.XListViewListener {

	/**
	 * Must be set before any page response arrives, because fetchAppPage's callback calls the
	 * listener without a null check.
	 */
	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Called after every fetchAppPage response, on success or failure; refreshAppList's callback
	 * does not call it.
	 */
	public interface LoadListener {
		public void onLoadSuccess();

		public void onLoadFailure();
	}

	private XListView listView;

	private LoadListener listener;

	private final Handler mainHandler = new Handler();

	private final int pageSize = 10;

	private int orientation;

	private Handler scrollHandler;


	private int listType;

	/**
	 * orientation and listType are assigned before initViews because createAdapter reads them, and
	 * initViews must run before addView because it creates listView.
	 */
	public AppListController(final Context c, int listType, int orientation) {
		super(c);
		this.orientation = orientation;
		this.listType = listType;
		initViews();
		addView(listView);
	}

	public void onDataChanged() {
		if (null != listView && null != listView.getAdapter()) {
			getListAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * Loads a page only when the adapter is empty and the empty view is not showing, so after a
	 * failed first load it waits for onRetry instead of requesting again.
	 */
	public void checkEmptyState() {
		if (!isEmptyViewShowing() && getListAdapter().getCount() == 0) {
			loadNextPage();
		}
	}

	/**
	 * Skips while a refresh runs. When the registry allows no new task and items exist, no request is
	 * sent: paging stops if the count equals the limit, else only the refresh ends.
	 */
	public void loadNextPage() {
		if (listView.isRefreshing()) {
			return;
		}
		OfferAppAdapter adapter = getListAdapter();
		int size = adapter.getCount();
		// Example: with a limit of 25 and 25 items held, paging stops; with 20 held and no room
		// left, only the refresh ends. Otherwise the held count is passed as currentAppListCount,
		// for example 20, so the request continues after the rows already shown.
		if (!DownloadTaskRegistry.canAddTask(listType) && size != 0) {
			if (size == DownloadTaskRegistry.getLimit(listType)) {
				listView.setPullLoadEnable(false);
			} else {
				stopRefreshing();
			}
			adapter.notifyDataSetChanged();
		} else {
			fetchAppPage(listType, size);
		}
	}

	public XListView getListView() {
		return listView;
	}

	@Override
	public void onRefresh() {
		// Runs on the main looper 200 ms later, and currentCount is read at that moment, not when
		// the pull happened.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int currentCount = getListAdapter().getCount();
				refreshAppList(currentCount);
			}
		}, 200L);
	}
	
	/**
	 * Starts the page load first and then lets the base class handle the retry.
	 */
	@Override
	public void onRetry() {
		loadNextPage();
		super.onRetry();
	}

	@Override
	public void onLoadMore() {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadNextPage();
			}
		}, 200L);
	}

	public void registerDownloadReceiver() {
		DownloadReceiver.getInstance().registerView(listView, null,
				"lifeOfferAppActivity");
	}

	protected void initViews() {
		listView = createListView();
		registerDownloadReceiver();
		initScrollHandler();
	}

	/**
	 * The XListView may wrap the adapter in a HeaderViewListAdapter, so this unwraps it; an
	 * adapter of any other type would make the cast throw ClassCastException.
	 */
	private OfferAppAdapter getListAdapter() {
		ListAdapter adapter = listView.getAdapter();
		OfferAppAdapter listAdapter = null;
		if (adapter instanceof HeaderViewListAdapter) {
			//有多余header情况下获取真实adapter
			listAdapter = (OfferAppAdapter) ((HeaderViewListAdapter) adapter)
					.getWrappedAdapter();
		} else {
			listAdapter = (OfferAppAdapter) adapter;
		}
		return listAdapter;
	}

	/**
	 * Load-more is turned off while the refresh runs. On success, onAppsLoaded receives only the
	 * returned app count as the loaded count. On failure, load-more comes back only if the
	 * registry still has room for this type.
	 */
	private void refreshAppList(final int currentAppListCount) {
		Logger.log("lifeOfferAppActivity", "refreshAppList");
		listView.setPullLoadEnable(false);
		AppListDataHandler.refreshAppList(pageSize, listType, new WebServiceListener<AppListResponse>() {

			@Override
			public void onResponse(int errCode, AppListResponse result) {
				stopRefreshing();
				if (errCode == DianJinPlatform.DIANJIN_SUCCESS) {
					onAppsLoaded(result.getCount(), result.getApps().size());
				} else {
					listView.setPullLoadEnable(DownloadTaskRegistry.canAddTask(listType));
					Toast.makeText(context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * For the first page (count 0) the progress view is shown. Pull-to-refresh stays off for every
	 * request until the callback turns it back on, so a refresh cannot start while a page is
	 * loading.
	 */
	private void fetchAppPage(final int listType,
			final int currentAppListCount) {
		if (currentAppListCount == 0) {
			listView.setPullRefreshEnable(false);
			showProgress();
		}
		listView.setPullRefreshEnable(false);

		AppListDataHandler.loadAppList(currentAppListCount, pageSize,
				listType, new WebServiceListener<AppListResponse>() {

					@Override
					public void onResponse(int errCode,
							AppListResponse result) {
						stopRefreshing();
						listView.setPullRefreshEnable(true);
						dismissProgress();
						if (errCode == DianJinPlatform.DIANJIN_SUCCESS) {
							if (currentAppListCount == 0) {
								listView.setPullRefreshEnable(true);
								updateRefreshTime();
							}
							listView.stopLoadMore();
							Logger.log("lifeOfferAppActivity", "refreshListOnResponseSucceeded currentAppListCount="
											+ currentAppListCount
											+ "---response.getAppList().size()="
											+ result.getApps().size());
							// The loaded count is the prior count plus the new apps: 10 held and
							// 10 returned gives 20, which onAppsLoaded compares with the total.
							onAppsLoaded(result.getCount(), currentAppListCount + result.getApps().size());
							listener.onLoadSuccess();
						} else {
							listener.onLoadFailure();
							// With no rows, the empty view is shown so the user can retry;
							// otherwise only the footer reports the failure and the existing rows
							// stay.
							if (currentAppListCount == 0) {
								showEmptyView();
							} else {
								listView.onLoadMoreFailed();
							}
							Toast.makeText(context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	private void stopRefreshing() {
		listView.stopRefresh();
		updateRefreshTime();
	}
	
	/**
	 * Example: a total of 25 with count 20 keeps load-more on, and count 25 turns it off. The
	 * total stored as the registry limit is the value loadNextPage later compares the held count
	 * against.
	 */
	private void onAppsLoaded(int total, int count) {
		DownloadTaskRegistry.setLimit(listType, total);
		OfferAppAdapter adapter = getListAdapter();
		listView.setTotalItemCount(total);
		listView.setCurrentItemCount(count);
		Logger.log("lifeOfferAppActivity", "refreshListOnResponseSucceeded --"
				+ "loadedAppListCount=" + count
				+ "----totalDataNum=" + total);
		if(count == total) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();
	}

	private void updateRefreshTime() {
		Date date = new Date();
		// Writes the current local time into the list's refresh label, using a new formatter on
		// each call.
		SimpleDateFormat format = new SimpleDateFormat("上次刷新：HH:mm:ss");
		listView.setRefreshTime(format.format(date));
	}

	/**
	 * Load-more starts off; onAppsLoaded turns it on once a response shows that more items remain.
	 */
	private XListView createListView() {
		XListView listView = new XListView(context);
		final OfferAppAdapter adapter = createAdapter(listType);
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setXListViewListener(this);
		Logger.log("lifeOfferAppActivity", "listAdapter.setOnAppItemClickListener");
		adapter.setItemClickListener(new OfferAppAdapter.OnAppItemClickListener() {

			@Override
			public void onItemClick(int pos) {
				Logger.log("lifeOfferAppActivity","listAdapter.setOnAppItemClickListener");
				adapter.toggleExpanded(pos);
				notifyAdapterChanged(adapter);
			}
		});
		return listView;
	}

	/**
	 * Sends the scroll request as a queued message rather than a direct call, so it runs on a
	 * later main-loop pass after the notify; the handler ignores the message code.
	 */
	private void notifyAdapterChanged(OfferAppAdapter adapter) {
		adapter.notifyDataSetChanged();
		scrollHandler.sendEmptyMessage(1);
	}

	private OfferAppAdapter createAdapter(int listType) {
		return new OfferAppAdapter(context,
				DownloadTaskRegistry.getTaskList(listType), orientation);
	}

	/**
	 * The handler uses the looper of the thread that builds the controller. dy is how far the
	 * expanded view's bottom lies past the screen height: top 700, height 200 and screen 800 give
	 * dy 100, so the list scrolls by 100 px. Smooth scrolling is used above ECLAIR_MR1; older
	 * versions jump with scrollBy.
	 */
	private void initScrollHandler() {
		scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				View expandedView = getListAdapter().getExpandedLayout();
				if (expandedView != null) {
					int[] loc = new int[2];
					expandedView.getLocationOnScreen(loc);
					int dy = loc[1] + expandedView.getHeight()
							- DeviceInfo.getScreenSize(context)[1].intValue();
					if (dy > 0) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
							listView.smoothScrollBy(dy, 500);
						} else {
							listView.scrollBy(0, dy);
						}
					}
				}
				super.handleMessage(msg);
			}
		};
	}

}
