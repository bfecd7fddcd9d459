/*
 * Builds a download manager screen in code: a themed title bar with back and edit buttons sits
 * above an expandable list of the downloading and downloaded lists from DownloadListDataManager.
 * The style and orientation come from intent extras and are applied before the content view is
 * built, because the title bar and the adapter both read the style field. The list is registered
 * with DownloadReceiver under the class's simple name in onCreate and unregistered by that same
 * tag in onDestroy. Every group is expanded at start and group clicks are consumed, and each
 * resume after the first refreshes the adapter.
 */
package com.bratetra.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.ButtonFactory;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.DianJinAgent;
import com.bratetra.other.DownloadExpandableAdapter;
import com.bratetra.other.DownloadListDataManager;
import com.bratetra.other.Logger;
import com.bratetra.other.OfferWallTheme;
import com.bratetra.other.ViewFactory;
import com.bratetra.other.ViewFactory.ViewType;

public class lifeDownloadManagerActivity extends Activity {
	private ExpandableListView downloadList;

	private DianJinPlatform.OfferWallStyle style;
	
	private DownloadExpandableAdapter adapter;

	/**
	 * Set to true at the end of onCreate and cleared by the first onResume, so the resume that
	 * directly follows creation skips a refresh of an adapter that was just built.
	 */
	private boolean suppressResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fills the shared static context only when it is still null; storing the application
		// context keeps that static field from referencing this activity instance.
		if (DianJinPlatform.sContext == null) {
			DianJinPlatform.sContext = this.getApplicationContext();
		}

		// Must run before initContentView calls setContentView, because Android throws if a window
		// feature is requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing extra gives 0, the first OfferWallStyle constant; style must be set here
		// because the title bar and adapter read it.
		applyStyle(this.getIntent().getIntExtra("style", 0));
		// A missing extra gives 0, which applyOrientation maps to landscape.
		applyOrientation(this.getIntent().getIntExtra("oriention", 0));

		initContentView();

		// The class simple name is the tag that onDestroy passes to unregisterViewsByTag to remove
		// this list again.
		DownloadReceiver.getInstance().registerView(downloadList, null, lifeDownloadManagerActivity.class.getSimpleName());
		
		// Returning true consumes every group click, so the groups expanded in initList cannot be
		// collapsed by tapping.
		downloadList.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		//suppressResume用于避免onResume方法在Activity刚创建的时候调用
		suppressResume = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The posted runnable runs on this thread's looper after onResume returns, so the data set
		// change is reported once the resume pass is done.
		if(!suppressResume) {
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					Logger.debug("lifeDownloadManagerActivity", "onResume");
					adapter.notifyDataSetChanged();
				}
			});
		}
		// Cleared on every resume, so only the first resume after onCreate is skipped.
		suppressResume = false;
		DianJinAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		DianJinAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes every view registered under this tag, so the receiver stops updating this list
		// once the activity is gone.
		DownloadReceiver.getInstance().unregisterViewsByTag(lifeDownloadManagerActivity.class.getSimpleName());
		super.onDestroy();
	}

	/**
	 * The title bar is added first so it sits above the list in the vertical layout, and initList
	 * must run before downloadList is added because it is what creates the list.
	 */
	private void initContentView() {
		LinearLayout contentView = new LinearLayout(this);
		contentView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.addView(createTitleBar());

		contentView.setBackgroundColor(Color.WHITE);

		initList();
		contentView.addView(downloadList);

		setContentView(contentView);
	}

	/**
	 * Uses the value directly as an index into values(), so anything outside 0 to length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void applyStyle(int i) {
		style = DianJinPlatform.OfferWallStyle.values()[i];
	}

	private RelativeLayout createTitleBar() {
		RelativeLayout titleBar = new RelativeLayout(this);
		// 50dp is converted to pixels for the screen density before it is used as the bar height.
		int titleBarHeight = DensityUtils.dipToPx(this, 50);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				titleBarHeight);
		titleBar.setLayoutParams(lp);
		titleBar.setBackgroundDrawable(createTitleBackground(style));

		addBackButton(titleBar);
		addEditButton(titleBar);
		addTitleText(titleBar);

		return titleBar;
	}

	private Drawable createTitleBackground(DianJinPlatform.OfferWallStyle style) {
		OfferWallTheme theme = BannerDrawables.getTheme(style);
		return BannerDrawables.loadDrawable(this, theme.getNavbarImage());
	}

	@SuppressWarnings("deprecation")
	private void addBackButton(RelativeLayout titleBar) {
		Button backButton = ButtonFactory.createButton(ButtonFactory.ButtonType.BACK,
				style);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleBar.addView(backButton);
	}

	private void addTitleText(RelativeLayout titleBar) {
		TextView title = ViewFactory.createView(ViewType.TITLE);
		title.setText("下载管理");
		titleBar.addView(title);
	}

	@SuppressWarnings("deprecation")
	private void addEditButton(RelativeLayout titleBar) {
		final OfferWallTheme theme = BannerDrawables.getTheme(style);
		final Button editButton = ButtonFactory.createButton(ButtonFactory.ButtonType.DOWNLOAD_EDIT, style);
		BannerDrawables.applyButtonBackground(this, editButton, theme.getListItemButtonClickImage(), theme.getListItemButtonImage());
		editButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips edit mode, sets the button text to one of two labels according to the new
				// mode, then notifies the adapter so the rows redraw for that mode.
				adapter.setEditMode(!adapter.isEditMode());
				if(adapter.isEditMode()) {
					editButton.setText("完成");
				} else {
					editButton.setText("编辑");
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		titleBar.addView(editButton);
	}

	private void initList() {
		downloadList = new ExpandableListView(lifeDownloadManagerActivity.this);
		downloadList.setGroupIndicator(null);
		downloadList.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
		
		// The adapter reads both lists from the DownloadListDataManager singleton, and style must
		// already be set by applyStyle.
		adapter = new DownloadExpandableAdapter(lifeDownloadManagerActivity.this,
				DownloadListDataManager.getInstance().getDownloadingList(),
				DownloadListDataManager.getInstance().getDownloadedList(),
				style);
		
		downloadList.setAdapter(adapter);
		
		// Expands each group the adapter reports; with a group count of 2, groups 0 and 1 are
		// expanded.
		for(int i=0; i<adapter.getGroupCount(); i++) {
			downloadList.expandGroup(i);
		}
	}

	private void applyOrientation(int orientationId) {
		// Maps 0 to landscape, 1 to portrait and any other value, such as 2 or -1, to
		// sensor-driven rotation.
		if (orientationId == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientationId == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	/**
	 * Static accessor for one instance's adapter; it returns null if called before that instance's
	 * onCreate has run initList.
	 */
	public static DownloadExpandableAdapter getAdapter(lifeDownloadManagerActivity activity) {
		return activity.adapter;
	}
}
