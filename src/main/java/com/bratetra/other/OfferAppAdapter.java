/*
 * Shows a list of app offers, building every row in code: a fixed-height content row with icon,
 * name, version and size, operate text, earnings text and a progress button, above a button bar
 * that only one row at a time shows. Which row is expanded lives in expandedPosition, and getView
 * reapplies it on every bind because rows are recycled. Every click goes to the single onClick,
 * which tells sources apart by the view ids the factory methods assign. A progress-button click
 * runs tryDownload, then an optional confirm dialog, then downloadApp, which turns the bean's
 * install status into one action code for runDownloadAction. Button tags hold the row's AppBean
 * and the content row's tag holds its position, so handlers can find their item without a lookup.
 */
package com.bratetra.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.DianJinPlatform;
import com.bratetra.activity.lifeDetailActivity;
import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.other.StoragePaths.AppStatus;
import com.bratetra.ui.widget.progressbutton.ProgressButton;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every row, button bar and button it creates, so each view it
 * builds needs a distinct id for onClick to route it.
 */
public class OfferAppAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Caches one row's child views. createItemView stores it as the row's tag and getView reads it
	 * back, so recycled rows skip the view lookups and construction.
	 */
	private static class ViewHolder {
		private RelativeLayout contentLayout;
		private TextView nameText;
		private TextView versionText;
		private TextView operateText;
		private TextView moneyText;
		private ImageView iconView;
		private Button detailButton;
		private Button cancelButton;
		private Button moreRewardButton;
		private ProgressButton progressButton;

		private LinearLayout buttonBar;
		/**
		 * The weighted gap just before the cancel button, held here so it can be hidden together
		 * with the more-reward button and the remaining gaps stay even.
		 */
		private View spacer;
	}

	/**
	 * Static and shared by all adapters. Set to the bean id just before an install is attempted in
	 * runDownloadAction; stays -1 until the first install attempt.
	 */
	public static int lastDownloadAppId = -1;
	/**
	 * Button bar of the expanded row, captured when getView binds that row and cleared when
	 * toggleExpanded collapses it.
	 */
	private LinearLayout expandedLayout;
	/**
	 * -1 means no row is expanded. Holding a single index is what keeps at most one row open.
	 */
	private int expandedPosition = -1;
	private lifeOfferAppActivity activity = null;
	private HashMap<StoragePaths.AppStatus, String> stateTextMap;


	private List<AppBean> appBeans;
	private OnAppItemClickListener itemClickListener;
	private int orientation;
	public OfferAppAdapter(Context context, List<AppBean> appBeans,int orientation) {
		this.orientation=orientation;
		// The cast requires the context to be a lifeOfferAppActivity; any other context throws
		// ClassCastException here. The activity also supplies the offer-wall style used by every
		// button.
		activity = (lifeOfferAppActivity) context;
		initStateTexts();
		this.appBeans = appBeans;

	}


	public void setItemClickListener(
			OnAppItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	
	/**
	 * Maps each install status to the short label text for that state.
	 */
	private void initStateTexts() {
		stateTextMap = new HashMap<StoragePaths.AppStatus, String>();
		stateTextMap.put(AppStatus.APP_CAN_UPDATE, "升级");
		stateTextMap.put(AppStatus.APP_DOWNLOAD_PAUSE, "继续");
		stateTextMap.put(AppStatus.APP_DOWNLOADED_NOT_INSTALL, "安装");
		stateTextMap.put(AppStatus.APP_DOWNLOADING, "暂停");
		stateTextMap.put(AppStatus.APP_INSTALLED, "已安装");
		stateTextMap.put(AppStatus.APP_NOT_INSTALLED, "下载");
	}

	/** Collapses the row if it is already expanded, otherwise expands it. */
	public void toggleExpanded(int position) {
		// Example: with row 3 expanded, toggleExpanded(3) sets -1 and drops the bar;
		// toggleExpanded(5) sets 5, but expandedLayout keeps row 3's bar until getView binds row
		// 5.
		if (position == expandedPosition) {
			expandedPosition = -1;
			expandedLayout = null;
		} else {
			expandedPosition = position;
		}
	}

	/**
	 * Returns null when no row is expanded, or when the expanded row has not been bound since it
	 * was toggled.
	 */
	public View getExpandedLayout() {
		return expandedLayout;
	}

	public int getCount() {
		return appBeans.size();
	}

	public AppBean getAppBean(int position) {
		return appBeans.get(position);
	}

	/**
	 * Uses the position as the id, so ids are not stable when the list contents change.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		// Only views made by createItemView carry a ViewHolder tag, so a recycled view is reused
		// as is and a new one is built only when none is offered.
		if (view == null) {
			view = this.createItemView();
		}
		final ViewHolder holder = (ViewHolder) view.getTag();
		final AppBean appBean = this.getAppBean(i);
		holder.nameText.setText(appBean.getName());
		holder.progressButton.setAppBean(appBean);
		// The tags let onClick recover the bean from whichever bar button was pressed.
		holder.detailButton.setTag(appBean);
		holder.cancelButton.setTag(appBean);
		Logger.log("OfferActivity", "getview appBean.getPackageName()="+appBean.getPackageName());
		holder.moreRewardButton.setTag(appBean);
		// Stored as an Integer and parsed back from its string form in onClick when the row itself
		// is clicked.
		holder.contentLayout.setTag(i);

		// Loads the icon by URL, with a bundled default image as the placeholder.
		ImageLoader.getInstance(activity,"dianjin_default_img.png").display(this.getAppBean(i).getIconUrl(), holder.iconView);


		this.updateHolder(i, holder);

		// Visibility must be set on every bind: a recycled view could still show the bar from the
		// row it was last used for.
		if (expandedPosition != i) {
			holder.buttonBar.setVisibility(View.GONE);
		} else {
			holder.buttonBar.setVisibility(View.VISIBLE);
			expandedLayout = holder.buttonBar;
			// The cancel button is usable only while a download runs or a downloaded file exists
			// for the URL. Example: a paused download whose file is gone leaves it disabled.
			boolean enabled = appBean.getAppInstallState() == AppStatus.APP_DOWNLOADING
					|| FileUtils.fileExists(activity, this.getAppBean(i).getDownloadUrl());
			this.updateButtonState(holder.cancelButton, enabled);
			// Only a finished, uninstalled package gets the delete-package label; every other
			// state gets the cancel-download label.
			if(appBean.getAppInstallState() != AppStatus.APP_DOWNLOADED_NOT_INSTALL){
				holder.cancelButton.setText("取消下载");
			}else{
				holder.cancelButton.setText("删除安装包");
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids come from the factory methods: 10102 content row, 10100 detail, 10101 cancel, 10009
		// progress button, 10111 more reward. The button bar has no id set, so its clicks fall to
		// default and do nothing.
		switch (v.getId()) {
		case 10102:
			Logger.log("OfferActivity", "---ONCLICK----APP_ITEM_BAR_ID--");
			if(itemClickListener!=null){
				Logger.log("OfferActivity", "mOnAppItemClickListener != null");
				itemClickListener.onItemClick(Integer.parseInt(v.getTag().toString()));						
			}else{
				Logger.log("OfferActivity", "mOnAppItemClickListener == null");

			}			
			break;
		case 10100:
			AppBean appBean = (AppBean) v.getTag();
			this.openDetail(appBean);
			break;
		case 10101:
			appBean = (AppBean) v.getTag();
			this.cancelDownload(appBean);
			break;
		case 10009:
			// The progress button carries its own bean through setAppBean in getView rather than
			// through a view tag.
			appBean = ((ProgressButton) v).getAppBean();
			this.tryDownload(appBean);		
			break;		
		case 10111:
			Logger.log("OfferActivity", "APP_MORE_REWARD_BUTTON_ID click");
			appBean = (AppBean) v.getTag();  
			showDetailDialog(appBean);
			break;
		default:
			break;

		}
	}
	/**
	 * Opens an AdDialog filled with the bean's ad info for the more-reward button.
	 */
	private void showDetailDialog(AppBean bean) {
		AdDialog adDialog = new AdDialog(activity);
		adDialog.setAdInfo(bean);		
		adDialog.show();
		

	}
	private LinearLayout createListItemLayout() {
		LinearLayout layout = new LinearLayout(this.activity);
		// Stops child views from taking focus, so the buttons inside the row cannot take focus
		// away from the row.
		layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		String bg_normal = "dianjin_listviewbackground.png";
		String bg_pressed = "dianjin_listviewbackground_click.png";
		// Low-density screens use the "_l" variants of the images
		if (dm.density < 1.5) {
			bg_normal = bg_normal.replace(".png", "_l.png");
			bg_pressed = bg_pressed.replace(".png", "_l.png");
		}
		// Gives the row a pressed image and a normal image, switched by the view's pressed state.
		Drawable bg = BannerDrawables
				.createStateDrawable(this.activity, bg_pressed,
						bg_normal);
		layout.setBackgroundDrawable(bg);
		return layout;
	}

	/**
	 * Stacks the content row above the button bar. Bar order is spacer, detail, spacer, more
	 * reward, spacer, cancel, spacer; every spacer has weight 1, so the visible gaps share the
	 * free width equally.
	 */
	private View createItemView() {
		ViewHolder holder = new ViewHolder();
		LinearLayout layout = this.createListItemLayout();
		RelativeLayout contentLayout = this.createAppRow();
		ImageView icon = this.createIconView();
		TextView nameText = this.createNameView();
		TextView versionText = this.createSummaryView();
		TextView operateText = this.createOperateView();
		TextView moneyText = this.createEarnedView();
		ProgressButton progressButton = this.createProgressButton();
		contentLayout.addView(icon);
		contentLayout.addView(nameText);
		contentLayout.addView(progressButton);
		contentLayout.addView(versionText);
		contentLayout.addView(operateText);
		contentLayout.addView(moneyText);

		layout.addView(contentLayout);
		LinearLayout buttonBar = this.createButtonBar();

		Button detailButton = this.createDetailButton();
		Button moreRewardButton = this.createMoreRewardButton();
		Button cancelButton = this.createCancelButton();

		buttonBar.addView(this.createSpacerView());
		buttonBar.addView(detailButton);
		buttonBar.addView(this.createSpacerView());
		buttonBar.addView(moreRewardButton);
		View spacer = this.createSpacerView();
		buttonBar.addView(spacer);
		buttonBar.addView(cancelButton);
		buttonBar.addView(this.createSpacerView());
		layout.addView(buttonBar);

		holder.contentLayout = contentLayout;
		holder.nameText = nameText;
		holder.versionText = versionText;
		holder.operateText = operateText ;
		holder.moneyText = moneyText;
		holder.iconView = icon;
		holder.progressButton = progressButton;
		holder.detailButton = detailButton;
		holder.cancelButton = cancelButton;
		holder.moreRewardButton = moreRewardButton;
		holder.buttonBar = buttonBar;
		holder.spacer = spacer;
		
		// The holder must be tagged on the outer layout, since getView reads the tag from the view
		// it returns.
		layout.setTag(holder);

		return layout;

	}

	private RelativeLayout createAppRow() {
		RelativeLayout contentLayout = new RelativeLayout(this.activity);
		// Id 10102 sends row clicks to the branch of onClick that calls itemClickListener.
		contentLayout.setId(10102);
		contentLayout.setClickable(true);
		contentLayout
				.setPadding(DensityUtils.dipToPx(activity, 10), 0, 0, 0);
		// Every content row is a fixed 62dp high, whatever the length of the text inside it.
		int height = DensityUtils.dipToPx(activity, 62);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		contentLayout.setLayoutParams(params);
		contentLayout.setOnClickListener(this);
		return contentLayout;
	}

	/**
	 * Binds the parts that depend on the bean's download and reward state. getView calls it on
	 * every bind, so the progress-receiver registration follows the current bean.
	 */
	private void updateHolder(int position, ViewHolder holder) {
		AppBean appBean = this.getAppBean(position);
        Logger.log("OfferActivity", "updateHolder="+appBean.getName()+"---INSTALL STATE="+appBean.getAppInstallState());
		holder.progressButton.setStates(appBean.getAppInstallState(),
				appBean.getProgress());
		holder.versionText.setText(this.getVersionSizeText(appBean));		
		holder.operateText.setText(appBean.getOperate());

		// The money value is cast to int, so a fraction is dropped. Example: 2.8 prints as "2",
		// followed by the unit and the money name.
		String earnedText = String.format("%s%s%s", ((int)appBean.getMoney()), appBean.getMoneyUnit(),appBean.getMoneyName());
		// The earned description is added only when an activation time is set, no registration is
		// needed, and the description is not empty.
		if (appBean.getActiveTime() != 0){
			if(!appBean.isNeedRegister() && !TextUtils.isEmpty(appBean.getEarnedDesc())){
				earnedText = earnedText.concat(appBean.getEarnedDesc());
			}
		}
		holder.moneyText.setText(earnedText);
		
		// The more-reward button, and the gap before the cancel button, show only for offers that
		// need registration.
		if(appBean.isNeedRegister()){
			holder.moreRewardButton.setVisibility(View.VISIBLE);
			holder.spacer.setVisibility(View.VISIBLE);
		}else{
			holder.moreRewardButton.setVisibility(View.GONE);
			holder.spacer.setVisibility(View.GONE);
		}
		
		// Only downloading rows get progress updates. Unregistering otherwise stops a recycled
		// button from receiving updates for the URL of the bean it showed before.
		if (appBean.getAppInstallState() == AppStatus.APP_DOWNLOADING) {
			DownloadReceiver.getInstance().registerView(holder.progressButton, appBean.getDownloadUrl(), lifeOfferAppActivity.class.getSimpleName());
		} else {
			DownloadReceiver.getInstance().unregisterView(
					holder.progressButton);
		}

	}

	/**
	 * An enabled button gets the style's detail images and text color; a disabled one gets a grey
	 * nine-patch and grey text.
	 */
	private void updateButtonState(Button button, boolean enabled) {
		button.setEnabled(enabled);
		if (enabled) {
			BannerDrawables.setButtonBackground(activity, button, BannerDrawables.getStyle(activity.getOfferWallStyle())
					.getAppDetailImage(), BannerDrawables.getStyle(activity.getOfferWallStyle()).getAppDetailClickImage());
			button.setTextColor(BannerDrawables.getStyle(activity.getOfferWallStyle()).getColor());			
		} else {
			// If the disabled image fails to load, the exception is printed and the button keeps
			// its old background and text color.
			try {
				button.setBackgroundDrawable(NinePatchUtils.loadDrawable(activity,
						"dianjin_app_detail_disable.9.png"));
				button.setTextColor(Color.rgb(146, 146, 146));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The positive button goes on with downloadApp; the negative button only closes the dialog.
	 */
	private void showConfirmDialog(String message, final AppBean appBean) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadApp(appBean);
						dialog.cancel();
					}
				});
		dialog.setNegativeButton("取消下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

	/**
	 * Without a network only a toast is shown. Otherwise a not-installed app whose activation time
	 * is already set asks for confirmation first; every other case downloads at once.
	 */
	private void tryDownload(AppBean appBean) {
		if(NetworkUtils.isNetworkAvailable(activity)){
			if (appBean.getAppInstallState() == AppStatus.APP_NOT_INSTALLED
				&& AppListDataHandler.isActivationTimeSet(appBean)) {
			this.showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？", appBean);
		} else {
			this.downloadApp(appBean);
		}
		}else{
			Toast.makeText(activity, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
		}
		
	}

	/** actionType: 0 start, 1 resume, 2 pause, 3 install the downloaded package. */
	private void runDownloadAction(int actionType, AppBean appBean) {
		switch (actionType) {
		case 0:
			DownloadStarter.startDownload(this.activity, appBean);
			break;
		case 1:
			DownloadStarter.resumeDownload(this.activity, appBean);
			break;
		case 2:
			DownloadHelper.sendPauseTask(this.activity,
					appBean.getDownloadUrl());
			break;
		case 3:
			// Recorded before the install is attempted. If installApk returns false, the stored
			// install state is refreshed; the list is redrawn either way.
			lastDownloadAppId = appBean.getId();
			if (!PackageUtil.installApk(this.activity,
					appBean.getDownloadUrl())) {
				DownloadTaskRegistry.refreshInstallState(this.activity,
						appBean);
			}
			this.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the bean in the "download" extra, with StoragePaths.packageName as the broadcast
	 * action.
	 */
	private void broadcastDownload(AppBean appBean) {
		Intent intent = new Intent();
		intent.putExtra("download", appBean);
		intent.setAction(StoragePaths.packageName);
		this.activity.sendBroadcast(intent);
	}

	/**
	 * Picks the action code from the status: update and not installed start (0), paused resumes
	 * (1), downloaded installs (3), downloading pauses (2). APP_INSTALLED falls to default and
	 * does nothing.
	 */
	private void downloadApp(AppBean appBean) {
        Logger.log("download", "OfferAppAdapter中的downloadApp");
		switch (appBean.getAppInstallState()) {
		case APP_CAN_UPDATE:
		case APP_NOT_INSTALLED:
			this.runDownloadAction(0,
					appBean);
			break;
		case APP_DOWNLOAD_PAUSE:
			this.runDownloadAction(
					1, appBean);
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			this.runDownloadAction(3,
					appBean);
			break;
		case APP_DOWNLOADING:
			this.runDownloadAction(2, appBean);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: version "1.2" gives "版本1.2|" followed by the size formatted by DensityUtils.
	 */
	private String getVersionSizeText(AppBean appBean) {
		return String.format("%s%s|%s","版本", appBean.getVersion(),
				DensityUtils.formatFileSize(this.activity, appBean.getSize()));
	}

	private ImageView createIconView() {
		ImageView icon = new ImageView(this.activity);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int width = DensityUtils.dipToPx(activity, 43);
		int height = DensityUtils.dipToPx(activity, 48);
		// Id 10000 is the anchor that the name, summary and operate views place themselves to the
		// right of.
		icon.setId(10000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(width, height));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		icon.setLayoutParams(params);
		return icon;
	}

	/**
	 * If the bar background fails to load, the exception is printed and the bar stays without that
	 * background.
	 */
	private LinearLayout createButtonBar() {
		LinearLayout buttonBar = new LinearLayout(activity);
		try {
			buttonBar.setBackgroundDrawable(NinePatchUtils.loadDrawable(activity,
					"dianjin_detail.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int height = DensityUtils.dipToPx(activity, 50);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		buttonBar.setLayoutParams(params);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER_VERTICAL);
		// The bar registers this adapter as its listener but has no id, so onClick treats bar taps
		// as a no-op.
		buttonBar.setOnClickListener(this);
		return buttonBar;
	}

	private Button createDetailButton() {
		Button button = ButtonFactory.createButton(ButtonFactory.ButtonType.APP_DETAIL, activity.getOfferWallStyle());
		button.setId(10100);
		button.setText("软件详情");
		button.setOnClickListener(this);
		button.setTextColor(BannerDrawables.getStyle(activity.getOfferWallStyle()).getColor());		
		return button;
	}

	private ProgressButton createProgressButton() {
		// The margin is computed with the platform's static context, while the width uses the
		// activity.
		int margin = DensityUtils.dipToPx(DianJinPlatform.sContext, 2);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(DensityUtils.dipToPx(activity, 45),
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Right-aligned and centered vertically, 45dp wide; id 10009 is the right edge that the
		// summary and earnings views stop at.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = margin;

		ProgressButton progressButton = new ProgressButton(this.activity, activity.getOfferWallStyle());
		progressButton.setLayoutParams(params);
		progressButton.setId(10009);
		progressButton.setOnClickListener(this);
		return progressButton;
	}

	private View createSpacerView() {
		View spacer = new View(this.activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		spacer.setBackgroundColor(Color.TRANSPARENT);
		// Weight 1 in the horizontal bar makes every visible spacer take an equal share of the
		// leftover width.
		params.weight = 1;
		spacer.setLayoutParams(params);
		return spacer;
	}

	private Button createMoreRewardButton() {
		Button button = ButtonFactory.createButton(ButtonFactory.ButtonType.APP_DETAIL, activity.getOfferWallStyle());
		button.setText("更多奖励");
		button.setId(10111);
		button.setOnClickListener(this);		
		button.setTextColor(BannerDrawables.getStyle(activity.getOfferWallStyle()).getColor());	
		return button;
	}

	private Button createCancelButton() {
		Button button = ButtonFactory.createButton(ButtonFactory.ButtonType.APP_DETAIL, activity.getOfferWallStyle());
		button.setText("取消下载");
		button.setId(10101);
		button.setTextColor(BannerDrawables.getStyle(activity.getOfferWallStyle()).getColor());		
		button.setOnClickListener(this);
		return button;
	}

	private TextView createSummaryView() {
		TextView version = ViewFactory.createView(ViewFactory.ViewType.APPSUMMARY);
		version.setId(10010);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Placed right of the icon (10000), left of the progress button (10009) and below the name
		// (10001).
		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		params.addRule(RelativeLayout.LEFT_OF,
				10009);
		params.addRule(RelativeLayout.BELOW,
				10001);
		params.setMargins(DensityUtils.dipToPx(activity, 6.67f),
				DensityUtils.dipToPx(activity, 1.34f),
				DensityUtils.dipToPx(activity, 1.34f), 0);
		version.setLayoutParams(params);
		version.requestLayout();
		return version;
	}
	
	private TextView createOperateView() {
		TextView operate = ViewFactory.createView(ViewFactory.ViewType.APPSUMMARY);
		operate.setId(10021);
		operate.setTextColor(Color.parseColor("#e3201e"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Sits right of the icon and below the summary (10010). Its id 10021 anchors the earnings
		// view.
		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		params.addRule(RelativeLayout.BELOW,
				10010);
		params.setMargins(DensityUtils.dipToPx(activity, 6.67f), 0,
				DensityUtils.dipToPx(activity, 1.34f), 0);
		operate.setLayoutParams(params);
		operate.requestLayout();
		return operate;
	}

	private TextView createEarnedView() {
		TextView money = ViewFactory.createView(ViewFactory.ViewType.APPSUMMARY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Sits right of the operate text (10021), aligned to its top, and ends at the progress
		// button. No id is set, since no view is placed relative to it.
		params.addRule(RelativeLayout.RIGHT_OF, 10021);
		params.addRule(RelativeLayout.LEFT_OF,
				10009);
		params.addRule(RelativeLayout.ALIGN_TOP,
				10021);
		money.setLayoutParams(params);
		return money;
	}

	private TextView createNameView() {
		TextView name = ViewFactory.createView(ViewFactory.ViewType.OFFERWALL_ITEM_APPNAME);
		name.setId(10001);
		// Relies on ViewFactory giving this view RelativeLayout.LayoutParams; any other params
		// type makes the cast throw.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) name
				.getLayoutParams();
		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		name.setLayoutParams(params);
		return name;
	}

	/**
	 * Finds the stored download record by URL, resets its status and progress, then removes it and
	 * saves the list.
	 */
	private void resetDownloadRecord(String url) {
		AppBean bean = DownloadListDataManager.getInstance()
				.getDownloadBeanByUrl(url);
		bean.setAppInstallState( AppStatus.APP_NOT_INSTALLED);
		bean.setProgress(0);
		DownloadListDataManager.getInstance().removeDownloadBean(bean);
		DownloadListDataManager.getInstance().save();
	}

	private void cancelDownload(AppBean appBean) {
		// Downloads that are running or paused have their task deleted. A finished package is
		// deleted and the app goes back to not installed. Any other state only clears a cached
		// file.
		switch (appBean.getAppInstallState()) {
		case APP_DOWNLOAD_PAUSE:
		case APP_DOWNLOADING:
			DownloadHelper.sendDeleteTask(this.activity,
					appBean.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			FileUtils.deleteCachedFile(activity, appBean.getDownloadUrl());
			this.resetDownloadRecord(appBean.getDownloadUrl());
			appBean.setProgress(0);
			appBean.setAppInstallState(AppStatus.APP_NOT_INSTALLED);
			this.notifyDataSetChanged();
			// The broadcast is sent only while DownloadStarter reports no download in progress.
			if (!DownloadStarter.downloading) {
				this.broadcastDownload(appBean);
			}
			break;
		default:
			FileUtils.deleteCachedFile(activity, appBean.getDownloadUrl());
			this.notifyDataSetChanged();
			break;
		}
	}

	private void openDetail(AppBean appBean) {
		Intent intent = new Intent(activity, lifeDetailActivity.class);
		// Passes the style as its ordinal, the bean itself, and the constructor's orientation
		// under the "oriention" key.
		intent.putExtra("style",
				activity.getOfferWallStyle().ordinal());
		intent.putExtra("detail", appBean);
		intent.putExtra("oriention", this.orientation);
		this.activity
				.startActivity(intent);
	}


	@Override
	public Object getItem(int position) {
		return getAppBean(position);
	}
	/**
	 * Receives the position taken from the content row's tag when that row is clicked.
	 */
	public interface OnAppItemClickListener{
		void onItemClick(int position);
	}
}
