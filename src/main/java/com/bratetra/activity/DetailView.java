/*
 * Builds the app detail screen in code as a vertical stack: a title bar with a back button, a
 * white scrolling body, and a 45dp action bar pinned at the bottom. The constructor turns the
 * style index into an offer-wall style before any view is built, because the title bar, back
 * button, expand label and action bar all read it. The body holds the icon and info lines, a
 * separator, the description area with its expand toggle and a hidden reward panel, and a
 * screenshot gallery whose selection moves a page indicator. Most views are public fields, so the
 * hosting activity fills in the text, attaches click listeners and swaps the gallery adapter.
 */
package com.bratetra.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.other.AppBean;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.ButtonFactory;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.ScreenshotAdapter;
import com.bratetra.other.ViewFactory;
import com.bratetra.ui.widget.DetailActionBar;
import com.bratetra.ui.widget.DetailMoreRewardView;
import com.bratetra.ui.widget.gallery.GalleryIndicator;
import com.bratetra.ui.widget.gallery.PageGallery;

/**
 * Acts as the item-selected listener of its own screenshot gallery, so the page indicator follows
 * the page being shown.
 */
public class DetailView extends LinearLayout implements AdapterView.OnItemSelectedListener {

	private DetailActionBar actionBar;
	/**
	 * The activity writes into these and attaches listeners to them. expandButton is a plain
	 * TextView used as a toggle, and the two description views share one frame where only one is
	 * visible at a time.
	 */
	public TextView nameView,versionView,updateTimeView,shortDescView,fullDescView,expandButton;
	/**
	 * Set once from the constructor's index before any child is created, then read by the title
	 * bar, back button, expand label colour and action bar.
	 */
	private DianJinPlatform.OfferWallStyle style ;
	public Button backButton;
	public ImageView appIcon;
	public Gallery screenshotGallery;
	public GalleryIndicator galleryIndicator;
	/**
	 * Built with a null source; the activity later gives the gallery a new adapter, so after that
	 * this field still points at the first one.
	 */
	public ScreenshotAdapter screenshotAdapter;
	private DetailMoreRewardView moreRewardView;
	public DetailActionBar getActionBar() {
		return actionBar;
	}

	/**
	 * style must be a valid ordinal of OfferWallStyle, or values()[style] throws
	 * ArrayIndexOutOfBoundsException during construction. setStyle has to run before buildLayout
	 * because the builders read the field.
	 */
	public DetailView(Context context, int style) {
		super(context);
		setStyle(style);
		buildLayout();

	}

	/**
	 * Registers the action bar with the shared DownloadReceiver, keyed by the app's download URL
	 * and tagged with the activity's simple class name. It then lets the bar show that app's
	 * state. The activity drops every view under that same tag in bulk, so the tag string must
	 * match what it unregisters.
	 */
	public void bindAppInfo(AppBean appInfo){
		DownloadReceiver.getInstance().registerView(actionBar,
				appInfo.getDownloadUrl(), lifeDetailActivity.class.getSimpleName());
		actionBar.bindAppInfo(appInfo);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// Moves the indicator to the page just selected; for example, swiping to the third
		// screenshot passes position 2.
		galleryIndicator.setSelection(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Children are added top to bottom: title bar, scroll body, then action bar. The style field
	 * is already set by the time the action bar is created here.
	 */
	private void buildLayout() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setOrientation(VERTICAL);
		setLayoutParams(layoutParams);
		addView(buildTitleBar());
		addView(buildScrollContent());
		actionBar = new DetailActionBar(getContext(), style);
		addView(actionBar, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(getContext(), 45.0F)));
	}

	/**
	 * Puts the icon on the left and a weighted text column on the right, then a 1px #666666 line
	 * and the description section beneath them.
	 */
	private LinearLayout buildInfoSection() {
		LinearLayout infoRootView = createLinearLayout(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				LinearLayout.VERTICAL);
		LinearLayout infoRowView = createLinearLayout(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				LinearLayout.HORIZONTAL);
		appIcon = createIconView();
		LinearLayout infoRightView = createLinearLayout(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				LinearLayout.VERTICAL);
		LinearLayout.LayoutParams infoRightViewParams = (LayoutParams) infoRightView
				.getLayoutParams();
		// Weight 1 gives the text column the width left in the row after the 90dp icon and its
		// 10dp margins.
		infoRightViewParams.weight = 1;
		int m = DensityUtils.dip2px(getContext(), 10.0F);
		infoRightViewParams.setMargins(0, m, 0, m);
		infoRightView.setLayoutParams(infoRightViewParams);
		nameView = ViewFactory
				.createView(ViewFactory.ViewType.DETAIL_MODULE_TITLE);
		nameView.setId(300004);
		infoRightView.addView(nameView);

		// These labels are only prefixes; the activity appends the version and size, and later the
		// update time, rather than replacing the text.
		versionView = createInfoText("版本:");
		updateTimeView = createInfoText("更新日期:");
		infoRightView.addView(versionView);
		infoRightView.addView(updateTimeView);

		View separate = new View(getContext());
		separate.setBackgroundColor(Color.parseColor("#666666"));
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		separate.setLayoutParams(par);
		LinearLayout descInfoView = buildDescSection();
		infoRowView.addView(appIcon);
		infoRowView.addView(infoRightView);
		infoRootView.addView(infoRowView);
		infoRootView.addView(separate);
		infoRootView.addView(descInfoView);
		return infoRootView;
	}

	/**
	 * A 46dp bar whose background image comes from the theme of the current style. The back button
	 * and title get their look from their factories.
	 */
	private RelativeLayout buildTitleBar() {
		RelativeLayout rootView = new RelativeLayout(getContext());
		rootView.setBackgroundDrawable(BannerDrawables.getDrawable(getContext(),
				BannerDrawables.getTheme(style).getNavbarImage()));
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 46.0F)));
		backButton = ButtonFactory.createButton(ButtonFactory.ButtonType.BACK,
				style);
		// 300007 is the ID the activity's onClick treats as the back button, so the two must
		// change together.
		backButton.setId(300007);
		TextView titleText = ViewFactory.createTitleView();
		titleText.setText("软件详情");
		rootView.addView(backButton);
		rootView.addView(titleText);
		return rootView;
	}

	private ScrollView buildScrollContent() {
		ScrollView contentView = new ScrollView(getContext());
		contentView.setId(300006);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView.setBackgroundColor(Color.WHITE);
		// Weight 1 lets the scroll body take the height left between the 46dp title bar and the
		// 45dp action bar added after it.
		contentParams.weight = 1;
		contentView.setLayoutParams(contentParams);
		contentView.addView(buildInfoSection());
		return contentView;
	}

	/**
	 * Each description text gets ID 10103 and is clickable, so tapping the text itself toggles the
	 * long form. buildDescSection then changes the ID of the second text.
	 */
	private TextView createDescText() {
		TextView descText = new TextView(getContext());
		descText.setId(10103);
		descText.setClickable(true);
		descText.setTextColor(Color.parseColor("#666666"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		descText.setLayoutParams(layoutParams);
		return descText;
	}

	private LinearLayout createLinearLayout(int width, int height, int orientation) {
		LinearLayout layout = new LinearLayout(getContext());
		LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layout.setOrientation(orientation);
		layout.setLayoutParams(layoutParams);
		return layout;
	}

	/**
	 * Starts hidden; the activity shows it only when the description is long enough to be
	 * shortened. Its size is set in raw pixels converted from 10dp, and its colour follows the
	 * theme.
	 */
	private TextView createExpandButton() {
		TextView expandButton = new TextView(getContext());
		expandButton.setId(300011);
		expandButton.setText("+展开");
		expandButton.setTextColor(BannerDrawables.getTheme(style).getColor());
		expandButton.setGravity(Gravity.CENTER);
		expandButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(getContext(), 10.0F));
		expandButton.setVisibility(View.GONE);
		expandButton.setClickable(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		params.setMargins(0, DensityUtils.dip2px(getContext(), 10.0F), DensityUtils.dip2px(getContext(), 15.0F), 0);
		expandButton.setLayoutParams(params);
		return expandButton;
	}

	/**
	 * A 90dp square with 10dp margins on every side. The bundled default image is its background
	 * until the activity loads the real icon.
	 */
	private ImageView createIconView() {
		ImageView appIconImage = new ImageView(getContext());
		LinearLayout.LayoutParams appIconLayoutParams = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(getContext(), 90.0F), DensityUtils.dip2px(getContext(), 90.0F));
		appIconImage.setId(300005);
		appIconLayoutParams.setMargins(DensityUtils.dip2px(getContext(), 10.0F),
				DensityUtils.dip2px(getContext(), 10.0F), DensityUtils.dip2px(getContext(), 10.0F),
				DensityUtils.dip2px(getContext(), 10.0F));
		appIconImage.setBackgroundDrawable(BannerDrawables.getDrawable(getContext(),
				"dianjin_default_img.png"));
		appIconImage.setScaleType(ImageView.ScaleType.FIT_XY);
		appIconImage.setLayoutParams(appIconLayoutParams);
		return appIconImage;
	}

	/**
	 * Screenshots are spaced 60dp apart, and this view is set as the selection listener so the
	 * indicator tracks the gallery.
	 */
	private PageGallery createGallery() {
		PageGallery gallery = new PageGallery(getContext());
		LinearLayout.LayoutParams screenshotGalleryParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		screenshotGalleryParams.topMargin = DensityUtils.dip2px(getContext(), 8.0F);
		gallery.setLayoutParams(screenshotGalleryParams);
		gallery.setSpacing(DensityUtils.dip2px(getContext(), 60.0F));
		gallery.setGravity(Gravity.CENTER_HORIZONTAL);
		gallery.setOnItemSelectedListener(this);
		return gallery;
	}

	private GalleryIndicator createIndicator() {
		GalleryIndicator indicator = new GalleryIndicator(getContext());
		LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		indicator.setLayoutParams(indicatorParams);
		return indicator;
	}

	private TextView createInfoText(String text) {
		LinearLayout.LayoutParams appSizeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		appSizeLayoutParams.bottomMargin = DensityUtils.dip2px(getContext(), 5.0F);
		TextView infoText = new TextView(getContext());
		int infoColor = Color.parseColor("#666666");
		infoText.setLayoutParams(appSizeLayoutParams);
		infoText.setTextColor(infoColor);
		infoText.setText(text);
		return infoText;
	}

	/**
	 * Stacks, in order, the hidden reward panel, the section title, a frame holding both
	 * description texts on top of each other, the expand toggle and the screenshot section. The
	 * short text starts visible and the full text starts hidden.
	 */
	private LinearLayout buildDescSection() {
		LinearLayout descRootView = new LinearLayout(getContext());
		LinearLayout.LayoutParams descRootViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		descRootView.setOrientation(LinearLayout.VERTICAL);
		descRootViewParams.setMargins(DensityUtils.dip2px(getContext(), 10.0F),
				DensityUtils.dip2px(getContext(), 10.0F), DensityUtils.dip2px(getContext(), 10.0F),
				DensityUtils.dip2px(getContext(), 10.0F));
		TextView descTitle = ViewFactory
				.createView(ViewFactory.ViewType.DETAIL_MODULE_TITLE);
		descTitle.setText("软件介绍");
		FrameLayout descText = new FrameLayout(getContext());
		FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		descText.setLayoutParams(descParams);
		descText.setPadding(0, 0, DensityUtils.dip2px(getContext(), 20.0F), 0);
		shortDescView = createDescText();
		shortDescView.setId(10103);
		shortDescView.setVisibility(View.VISIBLE);
		fullDescView = createDescText();
		// Replaces the 10103 set by createDescText so the two texts have different IDs. The
		// activity's click switch handles both IDs the same way.
		fullDescView.setId(10104);
		fullDescView.setVisibility(View.GONE);
		descText.addView(shortDescView);
		descText.addView(fullDescView);
		expandButton = createExpandButton();

		moreRewardView=new DetailMoreRewardView(getContext());
		// Stays hidden unless the detail response has a reward entry, in which case the activity
		// shows it.
		moreRewardView.setVisibility(GONE);
		descRootView.addView(moreRewardView);
		descRootView.setLayoutParams(descRootViewParams);
		descRootView.addView(descTitle);
		descRootView.addView(descText);
		descRootView.addView(expandButton);
		descRootView.addView(buildScreenshotSection());
		return descRootView;
	}

	/**
	 * Lets the activity reach the reward panel to make it visible and pass it the reward data.
	 */
	public DetailMoreRewardView getDetailMoreRewardView(){
		return moreRewardView;
	}

	/**
	 * The adapter starts with a null source. The activity installs a new adapter once screenshot
	 * URLs arrive and sets the indicator count to match.
	 */
	private LinearLayout buildScreenshotSection() {
		LinearLayout rootView = new LinearLayout(getContext());
		LinearLayout.LayoutParams rootViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(rootViewParams);
		TextView title = ViewFactory
				.createView(ViewFactory.ViewType.DETAIL_MODULE_TITLE);
		title.setText("软件截图");
		screenshotGallery = createGallery();
		screenshotAdapter = new ScreenshotAdapter(getContext(), null);
		screenshotGallery.setAdapter(screenshotAdapter);
		galleryIndicator = createIndicator();
		rootView.addView(title);
		rootView.addView(screenshotGallery);
		rootView.addView(galleryIndicator);
		return rootView;
	}

	/**
	 * Maps the integer straight to an enum ordinal, so 0 is the first declared constant.
	 */
	private void setStyle(int style) {
		this.style = DianJinPlatform.OfferWallStyle.values()[style];
	}
}
