/*
 * Shows a dialog for one ad app that lists its reward steps, fetched from the server each time the
 * dialog is shown. setAdInfo must be called before show, because the first show runs onCreate,
 * which builds the header icon from adInfo, and loadAd reads it as well. The view tree is a header
 * (icon, title, close button) above a list container of fixed height. loadAd queues an
 * AdRewardTask, and its listener swaps the returned bean into the adapter, relabels the title and
 * lets the container wrap its content. On a non-zero result the error state is shown, and
 * onRetryClicked loads again.
 */
package com.bratetra.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.webservice.WebServiceListener;

public class AdDialog extends BaseDialog {
	private LinearLayout listContainer;
	private TextView titleView;
	/**
	 * Created inside buildRewardList, so it stays null until onCreate has run; the load listener
	 * later writes new data into it.
	 */
	private AdListAdapter adapter;
	/**
	 * Source of the icon URL, name, ad id and package name; it stays null until setAdInfo is
	 * called.
	 */
	private AppBean adInfo;

	public void setAdInfo(AppBean adInfo) {
		this.adInfo = adInfo;
	}

	public AdDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(buildContentView());
	}

	@Override
	public void show() {
		super.show();
		// Loads after super.show() so that onCreate has already built the adapter, titleView and
		// listContainer, which the response listener uses.
		loadAd();
	}

	private ListView buildRewardList() {
		final ListView ll = new ListView(getContext());
		ll.setHeaderDividersEnabled(true);
		adapter = new AdListAdapter(new MoreRewardBean());
		ll.setDivider( new ColorDrawable(Color.TRANSPARENT));
		ll.setAdapter(adapter);

		try {
			// A background asset that fails to load is only logged; the list still works without
			// it.
			ll.setBackgroundDrawable(NinePatchUtils.loadDrawable(
					this.getContext(), "dianjin_dialog_background.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return ll;
	}

	private LinearLayout buildListContainer() {
		final LinearLayout ll = new LinearLayout(getContext());
		// The container starts at a fixed 200 dp so the dialog has height while loading; the
		// listener switches it to wrap content once data arrives.
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(this.getContext(), 200)));
		ll.addView(buildRewardList());
		try {
			ll.setBackgroundDrawable(NinePatchUtils.loadDrawable(this.getContext(),
					"dianjin_dialog_background.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ll;
	}

	private LinearLayout buildHeader() {
		final LinearLayout ll = new LinearLayout(getContext());
		try {
			ll.setBackgroundDrawable(NinePatchUtils.loadDrawable(this.getContext(),
					"dianjin_dialog_head.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Converts 5 dp of padding to pixels for the screen density.
		int pad = DensityUtils.dip2px(this.getContext(), 5);
		ll.setPadding(pad, pad, pad, pad);
		ll.addView(buildAppIcon());
		// Kept in a field so the load listener can later set the app name and description on it.
		titleView = buildTitleView();
		ll.addView(titleView);
		ll.addView(buildCloseButton());
		return ll;
	}

	private ImageView buildAppIcon() {
		final ImageView iconView = new ImageView(this.getContext());
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(getContext(), 43),
				DensityUtils.dip2px(getContext(), 48));
		iconView.setLayoutParams(buttonLp);
		// Fetches the app icon through ImageLoader into this view. This dereferences adInfo, so
		// setAdInfo must already have run.
		ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(adInfo.getIconUrl(),
				iconView);
		return iconView;
	}

	private TextView buildTitleView() {
		final TextView titleText = new TextView(this.getContext());
		titleText.setTextSize(21);
		titleText.setTextColor(Color.BLACK);
		final LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tlp.gravity = Gravity.CENTER_VERTICAL;
		tlp.leftMargin = DensityUtils.dip2px(this.getContext(), 5);
		// Weight 1 lets the title take the width left between the icon and the close button.
		tlp.weight = 1.0F;
		titleText.setLayoutParams(tlp);
		return titleText;
	}

	private Button buildCloseButton() {
		final Button closeButton = new Button(this.getContext());
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(),
						27), DensityUtils.dip2px(getContext(), 27));
		buttonLp.gravity = Gravity.CENTER_VERTICAL;
		buttonLp.rightMargin = DensityUtils.dip2px(getContext(), 10);
		closeButton.setLayoutParams(buttonLp);
		BannerDrawables.setSelector(getContext(), closeButton,
				"dianjin_close_button_select.png",
				"dianjin_close_button.png");
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return closeButton;
	}

	private LinearLayout buildContentView() {
		final LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.addView(buildHeader());
		listContainer = buildListContainer();
		ll.addView(listContainer);
		return ll;
	}

	private void loadAd() {
		// Shown before the request and hidden first thing in the listener, whatever the result.
		showLoading();
		WebServiceListener<MoreRewardResponse> listener = new WebServiceListener<MoreRewardResponse>() {

			public void onResponse(int resultCode, MoreRewardResponse response) {
				AdDialog.this.hideLoading();
				// Only result 0 with non-null data updates the list. Result 0 with null data
				// leaves the dialog unchanged and shows no error.
				if (resultCode == 0) {
					if (response.getData() != null) {
						AdDialog.this.adapter.data = response.getData();
						listContainer.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						// The title becomes two lines; for example, name "Game" and description
						// "Install to earn" give "Game\nInstall to earn".
						titleView
								.setText(adInfo.getName()
										.concat("\n")
										.concat(adapter.data
												.description));
						// Makes the ListView read getCount again and rebuild its rows from the new
						// bean.
						adapter.notifyDataSetChanged();
					}
				} else {
					AdDialog.this.showError();
				}
			}
		};
		// Passes the ad id and package name from adInfo to the task, whose result reaches the
		// listener above.
		SessionRequestHelper.runOrQueue(new AdRewardTask(adInfo.getAdvId(), 
				adInfo.getPackageName(),listener));
	}

	@Override
	public void onRetryClicked() {
		// Calls the base handler first, then starts a new load with the same adInfo.
		super.onRetryClicked();
		loadAd();
	}

	/**
	 * Adapts the current MoreRewardBean. Rows come from rewardItems, while the award icon,
	 * finished icon and unfinished icon come from the bean itself and are shared by all rows.
	 */
	private class AdListAdapter extends BaseAdapter {
		private MoreRewardBean data;

		public AdListAdapter(MoreRewardBean data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// Counts the rewardItems of whichever bean loadAd last installed; before the first
			// response this is the bean created in buildRewardList.
			return data.rewardItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids do not stay tied to an item when the data
			// changes.
			return position;
		}

		public ListItem getItemAt(int position) {
			return this.data.rewardItems.get(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Builds a row only when no recycled view is given. The holder is stored as the view's
			// tag, so a recycled row reuses its child views without rebuilding them.
			if (null == convertView) {
				holder = new ViewHolder();
				ImageView iconView = createIconView();
				TextView titleView = createNameView();
				ImageView arrowView = createArrowView();
				LinearLayout layout = createRow();

				layout.addView(iconView);
				layout.addView(titleView);
				layout.addView(arrowView);
				holder.iconView = iconView;
				holder.titleView = titleView;
				holder.arrowView = arrowView;
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last row gets its own background image; for example, with 3 items, positions 0
			// and 1 use the normal one and position 2 the last-row one. It is set on every call
			// because a recycled view may have held another position.
			if (position != this.getCount() - 1) {
				convertView.setBackgroundDrawable(BannerDrawables.getDrawable(
						AdDialog.this.getContext(),
						"dianjin_listviewbackground.png"));
			} else {
				convertView.setBackgroundDrawable(BannerDrawables.getDrawable(
						AdDialog.this.getContext(),
						"dianjin_listview_lastrow.png"));
			}

			// Every row shows the same awardIcon from the bean.
			ImageLoader.getInstance(AdDialog.this.getContext(),
					"dianjin_default_img.png").display(data.awardIcon, holder.iconView);

			ListItem item = this.getItemAt(position);
			holder.titleView.setText(buildTitleText(item));
			// A sortOrder of 1 picks unfinishedIcon; any other value picks finishIcon.
			ImageLoader.getInstance(AdDialog.this.getContext(),
					"dianjin_default_img.png").display(this.getItemAt(position).sortOrder == 1 ? data.unfinishedIcon
					: data.finishIcon, holder.arrowView);
			return convertView;
		}

		private Spanned buildTitleText(ListItem item) {
			// Builds HTML with three font spans: title in gray, then versionCode followed directly
			// by downloadUrl in orange, then iconUrl in gray. Html.fromHtml turns this into styled
			// text.
			StringBuffer sb = new StringBuffer();
			sb.append("<font color=\"#7e7e7e\">").append(item.title).append("</font>")
					.append("<font color=\"#ffc21e\">").append(item.versionCode)
					.append(item.downloadUrl).append("</font>")
					.append("<font color=\"#7e7e7e\">").append(item.iconUrl)
					.append("</font>");
			return Html.fromHtml(sb.toString());
		}

		private LinearLayout createRow() {
			LinearLayout layout = new LinearLayout(AdDialog.this.getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// Row params must be AbsListView.LayoutParams because the row is a direct child of a
			// ListView.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Reads the display density. Below 1.5, for example at 1.0, the background name
			// becomes dianjin_listviewbackground_l.png.
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowMgr = (WindowManager) AdDialog.this.getContext()
					.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			windowMgr.getDefaultDisplay().getMetrics(dm);
			Logger.debug("density", "dm.density =" + dm.density);
			String background = "dianjin_listviewbackground.png";
			if (dm.density < 1.5) {
				background = background.replace(".png", "_l.png");
			}
			// Adds 10 dp of padding at top and bottom and none at the sides, since the child views
			// carry their own side margins.
			int pad = DensityUtils.dip2px(AdDialog.this.getContext(), 10);
			layout.setPadding(0, pad, 0, pad);
			layout.setBackgroundDrawable(BannerDrawables.getDrawable(
					AdDialog.this.getContext(), background));
			layout.setLayoutParams(lp);
			return layout;
		}

		private ImageView createIconView() {
			final ImageView iconView = new ImageView(AdDialog.this.getContext());
			LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
					DensityUtils.dip2px(AdDialog.this.getContext(), 30),
					DensityUtils.dip2px(AdDialog.this.getContext(), 34));
			buttonLp.gravity = Gravity.CENTER_VERTICAL;
			buttonLp.leftMargin = DensityUtils.dip2px(AdDialog.this.getContext(), 10);
			iconView.setLayoutParams(buttonLp);
			return iconView;
		}

		private TextView createNameView() {
			final TextView nameText = new TextView(AdDialog.this.getContext());
			nameText.setTextSize(20);
			nameText.setTextColor(Color.parseColor("#969696"));
			LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			nlp.gravity = Gravity.CENTER_VERTICAL;
			nlp.leftMargin = DensityUtils.dip2px(AdDialog.this.getContext(), 15);
			// Weight 1 makes the name fill the space between the icon and the arrow.
			nlp.weight = 1F;
			nameText.setLayoutParams(nlp);
			return nameText;
		}

		private ImageView createArrowView() {
			final ImageView btView = new ImageView(AdDialog.this.getContext());
			LinearLayout.LayoutParams tblp = new LinearLayout.LayoutParams(
					DensityUtils.dip2px(AdDialog.this.getContext(), 24),
					DensityUtils.dip2px(AdDialog.this.getContext(), 24));
			tblp.gravity = Gravity.CENTER_VERTICAL;
			tblp.rightMargin = DensityUtils.dip2px(AdDialog.this.getContext(), 10);
			btView.setLayoutParams(tblp);
			return btView;
		}

	}

	/**
	 * Caches a row's three child views in the row's tag.
	 */
	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		ImageView arrowView;
	}

}
