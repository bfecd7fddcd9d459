/*
 * Builds a dark, scrollable side menu of stacked rows: a balance header, shop and download
 * entries, an "other" header, a second download entry, and two settings switches. The constructor
 * builds every row once through buildLayout, and the row factories keep the rows, balance label,
 * switches and both download badges in fields. Each time the window visibility changes,
 * onWindowVisibilityChanged refreshes both badges from DownloadListDataManager and shows one of
 * two row sets according to AppConfig. It also asks DianJinPlatform for the balance and writes the
 * answer into BalanceStore and the label. Taps on entry rows reach OnItemClickListener as group
 * and child indexes.
 */
package com.bratetra.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.other.AppCacheSettings;
import com.bratetra.other.BalanceStore;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.DownloadListDataManager;
import com.bratetra.other.NinePatchUtils;
import com.bratetra.other.AppConfig;
import com.bratetra.ui.widget.switchbutton.SwitchButton;
import com.bratetra.webservice.WebServiceListener;

public class MenuView extends ScrollView {

	/**
	 * Tag passed with each badge to DownloadReceiver.registerView.
	 */
	private String offerActivityName = "lifeOfferAppActivity";

	/**
	 * Rows toggled by showLoggedInItems and showLoggedOutItems; downloadRow and downloadRowAlt
	 * offer the same entry at two positions, and after either show method runs only one of them is
	 * visible.
	 */
	private LinearLayout shopRow;
	private LinearLayout downloadRow;
	private LinearLayout downloadRowAlt;
	private LinearLayout balanceRow;

	private TextView balanceText;

	private SwitchButton wifiSwitch;
	private SwitchButton deleteSwitch;
	/**
	 * One badge per download row; every count update writes both, so whichever row is showing has
	 * the current number.
	 */
	private Button downloadBadge;
	private Button downloadBadgeAlt;

	private OnItemClickListener onItemClickListener;

	/**
	 * Sets only the text and leaves each badge's visibility as it is, so a 0 passed here is
	 * displayed if the badge was already visible.
	 */
	public void setDownloadingNum(int downloadingNum) {
		downloadBadge.setText(String.valueOf(downloadingNum));
		downloadBadgeAlt.setText(String.valueOf(downloadingNum));
	}

	/**
	 * The shop and download rows call the stored listener without a null check, so it has to be
	 * set before those rows can be tapped.
	 */
	public void setOnItemClick(OnItemClickListener l) {
		onItemClickListener = l;
	}

	/**
	 * The shop row reports (0, 0) and both download rows report (0, 1).
	 */
	public interface OnItemClickListener {
		void onItemClick(int groupIndex, int childIndex);
	}

	public MenuView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(40, 43, 50));
		// Builds every row here, so all row, badge and switch fields are set once construction
		// returns; all rows start visible until a show method runs.
		buildLayout();
	}

	/**
	 * Both badges are registered because either download row may be the one on screen.
	 */
	public void registerBadges() {
		DownloadReceiver.getInstance().registerView(downloadBadge, null, offerActivityName);
		DownloadReceiver.getInstance().registerView(downloadBadgeAlt, null, offerActivityName);
	}

	/**
	 * 调整显示的内容
	 */
	public void showLoggedInItems() {
		// Balance, shop and the first download row are shown; the alternate download row is hidden
		// so download management appears only once.
		shopRow.setVisibility(VISIBLE);
		balanceRow.setVisibility(VISIBLE);
		downloadRow.setVisibility(VISIBLE);
		downloadRowAlt.setVisibility(GONE);
	}

	/**
	 * Of these four rows only the alternate download row stays, and it sits below the "other"
	 * header rather than above it.
	 */
	public void showLoggedOutItems() {
		shopRow.setVisibility(GONE);
		balanceRow.setVisibility(GONE);
		downloadRow.setVisibility(GONE);
		downloadRowAlt.setVisibility(VISIBLE);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// 更新下载角标的数量和显隐
		if (DownloadListDataManager.getInstance().downloadNotFinishAppNum == 0) {
			// A count of 0 hides both badges; any other count replaces the initial "99+" with the
			// plain number, so 120 is shown as "120".
			downloadBadge.setVisibility(GONE);
			downloadBadgeAlt.setVisibility(GONE);
		} else {
			downloadBadge.setVisibility(VISIBLE);
			downloadBadgeAlt.setVisibility(VISIBLE);
			downloadBadge.setText(String.valueOf(DownloadListDataManager.getInstance().downloadNotFinishAppNum));
			downloadBadgeAlt.setText(String.valueOf(DownloadListDataManager.getInstance().downloadNotFinishAppNum));
		}

		// Row selection depends only on the showShop flag here, not on any login state.
		if (AppConfig.getInstance().showShop) {
			showLoggedInItems();
		} else {
			showLoggedOutItems();
		}

		// The answer arrives through this callback; on any non-success code the label keeps its
		// current text, initially the querying placeholder.
		DianJinPlatform.getBalance(getContext(), new WebServiceListener<Float>() {
			@Override
			public void onResponse(int resultCode, Float t) {
				if (resultCode == DianJinPlatform.DIANJIN_SUCCESS) {
					// intValue truncates toward zero, so a balance of 12.7 is stored as "12"; the
					// shared BalanceStore copy is updated first and the label is then formatted
					// from it.
					BalanceStore.getInstance().balance = String.valueOf(t.intValue());
					getBalanceText().setText(String.format("当前余额：%s%s%s", BalanceStore.getInstance().balance, BalanceStore.getInstance().moneyUnit, BalanceStore.getInstance().moneyName));
				}
			}
		});
	}

	/**
	 * 构造页面
	 */
	private void buildLayout() {
		// Rows are added in a fixed order that sets their screen position: balance, shop,
		// download, other, alternate download, wifi, delete. The references kept here are what the
		// show methods toggle.
		LinearLayout rootLayout = createRootLayout();
		balanceRow = createBalanceRow();
		rootLayout.addView(balanceRow);
		shopRow = createShopRow();
		rootLayout.addView(shopRow);
		downloadRow = createDownloadRow();
		rootLayout.addView(downloadRow);
		rootLayout.addView(createOtherRow());
		downloadRowAlt = createDownloadRowAlt();
		rootLayout.addView(downloadRowAlt);
		rootLayout.addView(createWifiRow());
		rootLayout.addView(createDeleteRow());
		addView(rootLayout);
	}

	private LinearLayout createRootLayout() {
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return root;
	}

	private LinearLayout createBalanceRow() {
		LinearLayout v = createGroupRow();
		// Placeholder text that only a successful balance callback replaces.
		balanceText = createWeightedLabel(String.format("当前余额：%s", "查询中..."), 16);
		v.addView(balanceText);
		// Clickable with no listener, so the header takes its own taps without reporting an item
		// click.
		v.setClickable(true);
		return v;
	}

	private LinearLayout createOtherRow() {
		LinearLayout v = createGroupRow();
		TextView text = createWeightedLabel("其它", 16);
		v.addView(text);
		// Like the balance header, a clickable group row with no click handler.
		v.setClickable(true);
		return v;
	}

	private LinearLayout createShopRow() {
		LinearLayout v = createItemRow();

		ImageView imageView = createIcon("dianjin_shop.png");
		v.addView(imageView);
		TextView text = createWeightedLabel("点金商城", 14);
		v.addView(text);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the shop entry as group 0, child 0.
				OnItemClickListener listener = getItemClickListener();
				listener.onItemClick(0, 0);
			}
		});
		return v;
	}

	private LinearLayout createDownloadRow() {
		LinearLayout v = createItemRow();
		ImageView imageView = createIcon("dianjin_downloado.png");
		v.addView(imageView);
		// Plain label without weight, so the badge added next sits 15 dp to the right of the text
		// instead of at the far edge.
		TextView text = createLabel("下载管理", 14);
		v.addView(text);

		downloadBadge = createBadge(14);
		v.addView(downloadBadge, createBadgeParams());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getItemClickListener().onItemClick(0, 1);
			}
		});
		return v;
	}

	/**
	 * Same layout as createDownloadRow but fills downloadBadgeAlt; it reports the same (0, 1), so
	 * the listener cannot tell which download row was tapped.
	 */
	private LinearLayout createDownloadRowAlt() {
		LinearLayout v = createItemRow();
		ImageView imageView = createIcon("dianjin_downloado.png");
		v.addView(imageView);
		TextView text = createLabel("下载管理", 14);
		v.addView(text);
		downloadBadgeAlt = createBadge(14);
		v.addView(downloadBadgeAlt, createBadgeParams());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getItemClickListener().onItemClick(0, 1);
			}
		});
		return v;
	}

	private LinearLayout.LayoutParams createBadgeParams() {
		// A 30 dp square, vertically centred, 15 dp from the label.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(), 30), DensityUtils.dip2px(getContext(), 30));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = DensityUtils.dip2px(getContext(), 15);
		return params;
	}

	private Button createBadge(int size) {
		Button v = new Button(getContext());
		// Placeholder text, replaced by setDownloadingNum or by the visibility refresh.
		v.setText("99+");
		v.setTextSize(size);
		v.setTextColor(Color.WHITE);
		int padding = DensityUtils.dip2px(getContext(), 5);
		v.setPadding(padding, padding, padding, padding);
		v.setBackgroundDrawable(BannerDrawables.getDrawable(getContext(), "dianjin_point.png"));
		v.setGravity(Gravity.CENTER);
		return v;
	}

	private LinearLayout createWifiRow() {
		LinearLayout layout = createItemRow();
		TextView text = createWeightedLabel("仅在WIFI环境下下载", 14);
		layout.addView(text);
		wifiSwitch = createSwitch();
		layout.addView(wifiSwitch);
		// The stored setting is applied before the listener is attached, so loading it does not
		// write it back; each later toggle is saved to AppCacheSettings.
		wifiSwitch.setChecked(AppCacheSettings.getInstance(getContext()).isDownloadWithWifi());
		wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppCacheSettings.getInstance(getContext()).setDownloadWithWifi(isChecked);
			}
		});
		return layout;
	}

	private LinearLayout createDeleteRow() {
		LinearLayout layout = createItemRow();
		TextView text = createWeightedLabel("安装后删除安装包", 14);
		layout.addView(text);
		deleteSwitch = createSwitch();
		// As with the wifi switch, the saved state is loaded before the listener exists.
		deleteSwitch.setChecked(AppCacheSettings.getInstance(getContext()).isDeleteApkAfterInstall());
		deleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppCacheSettings.getInstance(getContext()).setDeleteApkAfterInstall(isChecked);
			}
		});
		// Added after the label so the switch sits to the right of it.
		layout.addView(deleteSwitch);
		return layout;
	}

	private LinearLayout createGroupRow() {
		LinearLayout v = new LinearLayout(getContext());
		v.setOrientation(LinearLayout.HORIZONTAL);
		// Group headers are 40 dp tall, while item rows are 50 dp.
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 40)));
		// If the nine-patch cannot be loaded, the exception is printed and the row is kept without
		// a background.
		try {
			v.setBackgroundDrawable(NinePatchUtils.loadDrawable(getContext(), "dianjin_menu_group_background.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int padding = DensityUtils.dip2px(getContext(), 8);
		v.setPadding(padding, 0, padding, 0);
		return v;
	}

	private LinearLayout createItemRow() {
		LinearLayout containerLayout = new LinearLayout(getContext());
		containerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 50));
		try {
			// A selector with pressed and normal nine-patches gives item rows a pressed look; a
			// loading failure leaves the row without a background.
			containerLayout.setBackgroundDrawable(BannerDrawables.getSelectorDrawable(getContext(), "dianjin_menu_child_background_click.9.png", "dianjin_menu_child_background.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int padding = DensityUtils.dip2px(getContext(), 8);
		containerLayout.setPadding(padding, 0, padding, 0);
		containerLayout.setClickable(true);
		containerLayout.setLayoutParams(layoutParams);
		return containerLayout;
	}

	private ImageView createIcon(String icon) {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageDrawable(BannerDrawables.getDrawable(getContext(), icon));
		// Icons are 22 dp squares with an 8 dp gap before the label.
		imageView.setAdjustViewBounds(true);
		int measure = DensityUtils.dip2px(getContext(), 22);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(measure, measure);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.rightMargin = DensityUtils.dip2px(getContext(), 8);
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}

	private TextView createLabel(String text, float textSize) {
		TextView itemText = new TextView(getContext());
		itemText.setText(text);
		itemText.setTextSize(textSize);
		itemText.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		itemText.setLayoutParams(layoutParams);
		return itemText;
	}

	private TextView createWeightedLabel(String text, float textSize) {
		TextView itemText = new TextView(getContext());
		itemText.setText(text);
		itemText.setTextSize(textSize);
		itemText.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		// Weight 1 lets the label take the row's spare width, pushing a following switch toward
		// the right end.
		layoutParams.weight = 1f;
		itemText.setLayoutParams(layoutParams);
		return itemText;
	}

	private SwitchButton createSwitch() {
		SwitchButton aSwitch = new SwitchButton(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.rightMargin = DensityUtils.dip2px(getContext(), 5);
		aSwitch.setLayoutParams(layoutParams);
		return aSwitch;
	}

	private TextView getBalanceText() {
		return balanceText;
	}

	private OnItemClickListener getItemClickListener() {
		return onItemClickListener;
	}
}
