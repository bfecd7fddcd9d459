/*
 * Rotates app recommendations through a two-view ViewSwitcher on a timer and shows download
 * progress for the app on screen. One Handler message drives the loop. Each message reads the
 * current task list from DownloadTaskRegistry, fills the hidden BannerView with the next app that
 * is not installed, and flips to it. When the list runs out, the loop either wraps back to the
 * start or fetches more data and waits for the reply. Window visibility, the user unlocking the
 * device, download broadcasts and the banners' own pause and resume callbacks start or stop the
 * loop through playDelayed and stopPlay.
 */
package com.bratetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bratetra.activity.BannerView;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.other.AnimationFactory;
import com.bratetra.other.AppBean;
import com.bratetra.other.AppListDataHandler;
import com.bratetra.other.AppListResponse;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.DownloadStarter;
import com.bratetra.other.DownloadTaskRegistry;
import com.bratetra.other.ImageLoader;
import com.bratetra.other.Logger;
import com.bratetra.other.PackageUtil;
import com.bratetra.other.StoragePaths;
import com.bratetra.resource.BannerConfig;
import com.bratetra.webservice.WebServiceListener;

import java.util.HashMap;
import java.util.List;

/**
 * 轮播应用推荐的广告条，带下载进度
 */

public class OfferBanner extends RelativeLayout {
	private static final String TAG = "OfferBanner";
	// handler 对应的what
	private static final int MSG_WHAT_BANNER_LOOP = 0x01;
	// 默认刷新频率间隔(毫秒)
	private static final int DEFAULT_REFRESHINTERVAL = 5000;

	/**
	 * Holds exactly two BannerViews, built in attachBanners; getNextView and showNext alternate
	 * between them.
	 */
	private ViewSwitcher mBannersSwitcher;

	/**
	 * Index of the last entry shown; -1 means none yet, so the next entry shown is always
	 * mPlayingIndex + 1.
	 */
	private int mPlayingIndex = -1;// 进行中的序号
	/**
	 * Number of entries requested per page in requestAppInfo.
	 */
	private int mPageSize = 10;// 拉取数据数
	/**
	 * Kept at 5000 ms or more by setRefreshInterval.
	 */
	private int mRefreshInterval = DEFAULT_REFRESHINTERVAL;// 刷新间隔(毫秒)

	private BannerConfig mBannerConfig;
	/**
	 * Filled once in initMembers with all four AnimationType keys, so setAnimationType always
	 * finds an entry.
	 */
	private HashMap<AnimationType, AnimationSet> mAnimationInMap;
	private HashMap<AnimationType, AnimationSet> mAnimationOutMap;

	// 广告条样式-------------------------------------------------------------------------
	public enum OfferBannerStyle {
		/**
		 * The XML integer banner_style indexes this declared order: 0 BLUE, 1 BROWN, 2 ORANGE, 3
		 * PINK.
		 */
		BLUE, BROWN, ORANGE, PINK,
	}

	// 广告条切换动画-----------------------------------------------------------------------
	public enum AnimationType {
		/**
		 * The XML integer transition indexes this declared order: 0 PUSHUP, 1 PUSHLEFT, 2 FADE, 3
		 * HYPERSPACE.
		 */
		ANIMATION_PUSHUP,
		ANIMATION_PUSHLEFT, ANIMATION_FADE, ANIMATION_HYPERSPACE
	}

	// 广告条最大宽度
	private int mMaxWidth = 0;
	// 广告条最大高度
	private int mMaxHeight = 0;
	// 获取数据的类型
	private int mRequestType = 0;

	/**
	 * Registered in initialize when the view is attached and unregistered in onDetachedFromWindow.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast whose action equals StoragePaths.packageName carries an AppBean under
			// "download". Its progress goes on the current banner, and rotation halts so that
			// banner stays on screen.
			if (StoragePaths.packageName.equals(action)) {
				AppBean bean = (AppBean) intent.getSerializableExtra("download");
				if (null != bean) {
					showDownLoadInfo(bean);
				}
				stopPlay();

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				// Resumes only while the view is visible and no download is running, after a full
				// interval rather than at once.
				if (OfferBanner.this.getVisibility() == View.VISIBLE && !DownloadStarter.downloading) {
					playDelayed(mRefreshInterval);
				}
			}
		}
	};

	public OfferBanner(Context context) {
		// Defaults to 5000 ms and push-up. The null config keeps the BannerConfig made in
		// initMembers, and request type -1 is rejected by setRequestType, so the type stays 0.
		this(context, DEFAULT_REFRESHINTERVAL, AnimationType.ANIMATION_PUSHUP, null);
	}

	public OfferBanner(Context context, AttributeSet attrs) {
		super(context, attrs);

		String nameSpace = getNameSpace(context);
		// Must run first: it creates the mBannerConfig that setupBannerConfig writes into, plus
		// the animation maps that setAnimationType reads.
		initMembers();
		// config to the values in xml.
		BannerConfig bc = setupBannerConfig(mBannerConfig, nameSpace, attrs);
		int newRefreshInterval = attrs.getAttributeUnsignedIntValue(nameSpace, "refresh_interval", DEFAULT_REFRESHINTERVAL);
		AnimationType newAt = AnimationType.values()[attrs.getAttributeIntValue(nameSpace, "transition", 0)];
		int newRequestType = attrs.getAttributeUnsignedIntValue(nameSpace, "request_type", 0);
		setColorConfig(bc);
		setRefreshInterval(newRefreshInterval);
		setRequestType(newRequestType);
		// Runs after setColorConfig because the BannerViews are built with the config's style.
		initView();
		setAnimationType(newAt);
	}

	public OfferBanner(Context context, int refreshInterval, AnimationType animationType, BannerConfig bc) {
		this(context, refreshInterval, animationType, bc, -1);
	}

	public OfferBanner(Context context, int refreshInterval, AnimationType animationType, BannerConfig bc, int requestType) {
		super(context);

		// Same order as the XML constructor, for the same reasons.
		initMembers();
		setColorConfig(bc);
		setRefreshInterval(refreshInterval);
		setRequestType(requestType);
		initView();
		setAnimationType(animationType);
	}

	/**
	 * 0 means no cap; onMeasure applies it.
	 */
	public void setMaxWidth(int maxWidth) {
		this.mMaxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.mMaxHeight = maxHeight;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initialize();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops every download-progress registration tagged with the host context's class name,
		// the tag that registerShowView uses.
		DownloadReceiver.getInstance().unregisterViewsByTag(getContext().getClass().getName());
		getContext().unregisterReceiver(receiver);
		stopPlay();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// The loop stops when the window is hidden or the app on screen is downloading; otherwise
		// it restarts immediately.
		boolean shouldStopLoop = false;
		if (visibility == View.VISIBLE) {
			// Refreshes package state and redraws the current banner so that changes made while
			// hidden show up.
			PackageUtil.refreshPackages();
			BannerView bannerView = (BannerView) mBannersSwitcher.getCurrentView();
			AppBean bean = bannerView.getAppInfo();
			if (null != bean) {
				bannerView.setBannerInfo(bean, mBannerConfig);
				shouldStopLoop = (bean.getAppInstallState() == StoragePaths.AppStatus.APP_DOWNLOADING);

			}
		} else {
			shouldStopLoop = true;
		}

		if (!shouldStopLoop) {
			playDelayed(0);
		} else {
			stopPlay();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Example: mMaxWidth 300 with 500 offered becomes AT_MOST 300, while 200 offered is passed
		// on unchanged. A capped dimension always becomes AT_MOST, even if the parent asked for
		// EXACTLY.
		if (mMaxWidth > 0 && widthSize > mMaxWidth) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST);
		}

		if (mMaxHeight > 0 && heightSize > mMaxHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initMembers() {
		mBannerConfig = new BannerConfig();
		// animation
		mAnimationInMap = new HashMap<AnimationType, AnimationSet>();
		mAnimationOutMap = new HashMap<AnimationType, AnimationSet>();
		// view switcher
		mBannersSwitcher = new ViewSwitcher(getContext());
		// animation
		initBannerInAnimation();
		initBannerOutAnimation();

	}

	private void initView() {
		attachBanners();
	}

	private void initialize() {
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(StoragePaths.packageName);
		// From API 33 a runtime receiver needs an export flag; NOT_EXPORTED keeps other apps'
		// broadcasts out, while system broadcasts such as USER_PRESENT still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(receiver, filter);
		}
	}

	private BannerConfig setupBannerConfig(BannerConfig config, String nameSpace, AttributeSet attrs) {
		int backgroundColor = attrs.getAttributeUnsignedIntValue(nameSpace, "background_color", BannerConfig.DEFAULT_BACKGROUND_COLOR);
		int nameColor = attrs.getAttributeUnsignedIntValue(nameSpace, "name_color", BannerConfig.DEFAULT_APP_NAME_COLOR);
		int contentColor = attrs.getAttributeUnsignedIntValue(nameSpace, "content_color", BannerConfig.DEFAULT_APP_DETAIL_COLOR);
		int tipsColor = attrs.getAttributeUnsignedIntValue(nameSpace, "tips_color", BannerConfig.DEFAULT_REWARD_TIP_COLOR);
		// -1 leaves the style unset; the default 0 picks BLUE.
		int bannerStyle = attrs.getAttributeIntValue(nameSpace, "banner_style", 0);

		config.setOverlayColor(attrs.getAttributeUnsignedIntValue(nameSpace, "overlay_color", BannerConfig.DEFAULT_OVERLAY_COLOR));
		config.setBackgroundColor(backgroundColor);
		config.setNameColor(nameColor);
		config.setDetailColor(contentColor);
		config.setRewardColor(tipsColor);

		if (bannerStyle != -1) {
			config.setBannerStyle(OfferBannerStyle.values()[bannerStyle]);
		}

		return config;
	}

	private BannerView setupBannerView(BannerView bannerView, BannerConfig bc) {

		bannerView.setLayoutParams(new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)));
		bannerView.setBackgroundColor(bc.getBackgroundColor());
		// When a style is set, its drawable replaces the plain background colour set above.
		if (bc.getBannerStyle() != null) {
			bannerView.setBackgroundDrawable(getBackgroundDrawable(bc.getBannerStyle()));
		}
		return bannerView;
	}

	private void attachBanners() {
		// Fixed 70 dp banner height, applied to the switcher below.
		int bannerHeight = DensityUtils.dipToPx(getContext(), 70.0F);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// init banner;
		LinearLayout.LayoutParams df = new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mBannersSwitcher.setLayoutParams(df);
		// Shared by both banners: a pause request halts the loop and a resume request restarts it
		// after a full interval.
		BannerView.Callback lis = new BannerView.Callback() {

			@Override
			public void onPauseRequested() {
				stopPlay();
			}

			@Override
			public void onResumeRequested() {
				playDelayed(mRefreshInterval);
			}
		};
		BannerView banner0 = new BannerView(getContext(), mBannerConfig.getBannerStyle(), lis);
		BannerView banner1 = new BannerView(getContext(), mBannerConfig.getBannerStyle(), lis);
		mBannersSwitcher.addView(setupBannerView(banner0, mBannerConfig));
		mBannersSwitcher.addView(setupBannerView(banner1, mBannerConfig));

		// re-config the view
		RelativeLayout.LayoutParams rootContainerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight);
		addView(mBannersSwitcher, rootContainerLp);

	}

	private void playDelayed(int delayTime) {
		// Removing before sending keeps at most one loop message queued, so repeated calls restart
		// the timer instead of stacking ticks.
		mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_BANNER_LOOP, delayTime);
	}

	private void stopPlay() {
		mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
	}

	private String getNameSpace(Context context) {
		// Attribute namespace URI built from the app's package name, used for every custom XML
		// attribute read here.
		return "http://schemas.android.com/apk/res/" + context.getPackageName();
	}

	// 所需广告时请求数据
	private void requestAppInfo() {
		// Asks for data starting at the index that would be shown next.
		int position = mPlayingIndex + 1;
		AppListDataHandler.loadAppList(position, mPageSize, mRequestType, new WebServiceListener<AppListResponse>() {
			@Override
			public void onResponse(int requestId, AppListResponse response) {
				// The response body is not read here; after the interval the handler re-reads the
				// registry list.
				playDelayed(mRefreshInterval);
			}
		});
	}

	private Drawable getBackgroundDrawable(OfferBannerStyle bannerStyle) {
		return BannerDrawables.getDrawable(getContext(), BannerDrawables.styleDrawables.get(bannerStyle));
	}

	private void showDownLoadInfo(AppBean downLoadBean) {
		BannerView bannerView = (BannerView) mBannersSwitcher.getCurrentView();
		// Updates the banner currently on screen, not the hidden one.
		bannerView.mDownloadBar.setTotalFileSize(downLoadBean.getSize());

		bannerView.mReward.setTextColor(Color.WHITE);
		bannerView.mReward.setText(downLoadBean.getRewardTip("激活获得"));
		ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(downLoadBean.getIconUrl(), bannerView.mLogo);
		bannerView.setupDownloadInfo(downLoadBean);
		registerShowView(bannerView);
	}

	private void registerShowView(BannerView bannerView) {
		// Registration needs a non-empty download URL; otherwise it only logs.
		if (!TextUtils.isEmpty(bannerView.getAppInfo().getDownloadUrl())) {
			String name = getContext().getClass().getName();
			// Unregistering first keeps repeated calls from registering the same view twice.
			DownloadReceiver.getInstance().unregisterView(bannerView);
			DownloadReceiver.getInstance().unregisterView(bannerView.mDownloadBar);

			DownloadReceiver.getInstance().registerView(bannerView, bannerView.getAppInfo().getDownloadUrl(), name);
			DownloadReceiver.getInstance().registerView(bannerView.mDownloadBar, bannerView.getAppInfo().getDownloadUrl(), name);
		} else {
			Logger.error(TAG, "registerShowView bannerView.url is null");
		}
	}

	private AppBean getAppBean(int requestType) {
		// Both branches yield mPlayingIndex + 1 for any index of -1 or more. The handler checks
		// that this is below the list size before calling.
		int position = (mPlayingIndex >= 0) ? (mPlayingIndex + 1) : 0;
		List<AppBean> appList = DownloadTaskRegistry.getTaskList(requestType);
		return appList.get(position);
	}

	private void setRefreshInterval(int newRefreshInterval) {
		// Example: 3000 becomes 5000, and 8000 is kept.
		this.mRefreshInterval = (newRefreshInterval < DEFAULT_REFRESHINTERVAL) ? DEFAULT_REFRESHINTERVAL : newRefreshInterval;
	}

	private void setColorConfig(BannerConfig bc) {
		if (null != bc) {
			this.mBannerConfig = bc;
		}
	}

	private void setRequestType(int newRequestType) {
		// Only 1 and 2 are accepted; any other value, such as -1 from the programmatic
		// constructor, leaves the current type (0 at start).
		if (newRequestType == 1 || newRequestType == 2) {
			this.mRequestType = newRequestType;
		}
	}

	private void setAnimationType(AnimationType newType) {
		mBannersSwitcher.setInAnimation(mAnimationInMap.get(newType));
		mBannersSwitcher.setOutAnimation(mAnimationOutMap.get(newType));
	}

	private void initBannerInAnimation() {
		mAnimationInMap.put(AnimationType.ANIMATION_FADE, AnimationFactory.createFadeIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_HYPERSPACE, AnimationFactory.createHyperspaceIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_PUSHLEFT, AnimationFactory.createPushLeftIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_PUSHUP, AnimationFactory.createPushUpIn(getContext()));
	}

	private void initBannerOutAnimation() {
		mAnimationOutMap.put(AnimationType.ANIMATION_FADE, AnimationFactory.createFadeOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_HYPERSPACE, AnimationFactory.createHyperspaceOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_PUSHLEFT, AnimationFactory.createPushLeftOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_PUSHUP, AnimationFactory.createPushUpOut(getContext()));
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<?> appList = DownloadTaskRegistry.getTaskList(mRequestType);
			// Reached when the next index passes the end of the list, including an empty list at
			// index -1.
			if (mPlayingIndex + 1 >= appList.size()) {
				// 已播放到末尾：从头循环或请求更多数据
				if (!DownloadTaskRegistry.canAddTask(mRequestType) && DownloadTaskRegistry.hasLimit(mRequestType)) {
					mPlayingIndex = -1;
					playDelayed(0);
				} else {
					requestAppInfo();
					stopPlay();
				}
			} else {
				// Read before the increment because getAppBean reads mPlayingIndex + 1.
				AppBean needDownLoadBean = getAppBean(mRequestType);
				mPlayingIndex++;
				// Installed apps are skipped with zero delay; the next message advances the index
				// again.
				if (!PackageUtil.isInstalled(getContext(), needDownLoadBean.getPackageName())) {
					DownloadReceiver.getInstance().unregisterViewsByTag(getContext().getClass().getName());
					// The hidden view is filled before showNext so the incoming animation already
					// shows the new app.
					BannerView bannerView = (BannerView) mBannersSwitcher.getNextView();
					bannerView.setBannerInfo(needDownLoadBean, mBannerConfig);
					registerShowView(bannerView);
					mBannersSwitcher.showNext();
					playDelayed(mRefreshInterval);
				} else {
					playDelayed(0);
				}
			}

		}

	};
}
