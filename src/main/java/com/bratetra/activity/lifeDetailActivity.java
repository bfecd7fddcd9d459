/*
 * Runs the app detail screen. It reads an AppBean, a style index and an orientation from the
 * launching intent, shows what the bean already holds, then fetches full details to fill in the
 * icon, update time, screenshots and description. The action bar is registered with the shared
 * download receiver under this class's simple name, and everything under that tag is dropped in
 * onDestroy. onResume refreshes the app's install state and rebinds it, so the bar shows changes
 * made while the screen was away. Taps on the description texts, the expand toggle and the back
 * button all reach one handler keyed by view ID.
 */
package com.bratetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.bratetra.DianJinPlatform;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.other.AppBean;
import com.bratetra.other.AppDetailTask;
import com.bratetra.other.DianJinAgent;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.DownloadTaskRegistry;
import com.bratetra.other.ImageLoader;
import com.bratetra.other.Logger;
import com.bratetra.other.ScreenshotAdapter;
import com.bratetra.other.SessionRequestHelper;
import com.bratetra.webservice.WebServiceListener;

import java.util.List;

public class lifeDetailActivity extends BaseActivity implements View.OnClickListener {
	private String logTag ="lifeDetailActivity";

	private DetailView detailView;
	private AppBean appInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the platform's static context only if nothing has set it yet.
		if (DianJinPlatform.sContext==null) {
			DianJinPlatform.sContext = this.getApplicationContext();
		}
		int style = getIntent().getIntExtra("style", 0);
		detailView = new DetailView(this, style);
		detailView.fullDescView.setOnClickListener(this);
		detailView.shortDescView.setOnClickListener(this);
		setContentView(detailView);
		applyOrientation(getIntent().getIntExtra("oriention", 0));
		// The intent must carry an AppBean under "detail"; the lines that follow read it straight
		// away.
		appInfo = (AppBean) getIntent().getSerializableExtra("detail");
		showAppInfo(appInfo);
		DownloadReceiver.getInstance().registerView(detailView.getActionBar(),
				appInfo.getDownloadUrl(), lifeDetailActivity.class.getSimpleName());
		requestDetail(this, appInfo.getId(), appInfo.getAdvId());
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super so the receiver stops updating this screen's views while it is
		// torn down.
		DownloadReceiver.getInstance().unregisterViewsByTag(lifeDetailActivity.class.getSimpleName());
		super.onDestroy();
	}

	private void showAppInfo(AppBean appBean) {
		detailView.nameView.setText(appBean.getName());
		detailView.expandButton.setOnClickListener(this);
		String sizeText = DensityUtils.formatFileSize(this, appBean.getSize());
		// Appends the version and the formatted size, joined by " | ", after the version label.
		detailView.versionView.append(String.format("%s | %s",
				appBean.getVersion(), sizeText));
		detailView.galleryIndicator.setCount(detailView.screenshotGallery.getCount());
		detailView.bindAppInfo(appBean);
		detailView.backButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownloadTaskRegistry.refreshInstallState(this, this.appInfo);
		detailView.bindAppInfo(this.appInfo);
		DianJinAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		DianJinAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onRetry() {
		requestDetail(this, appInfo.getId(), appInfo.getAdvId());
		super.onRetry();
	}
	/**
	 * Shows loading before queuing the task, and dismisses it first thing in the response, on
	 * success and failure alike. Only DIANJIN_SUCCESS fills the screen; any other code shows the
	 * failure view, from which onRetry requests again. A success with null details leaves the
	 * screen unchanged.
	 */
	private void requestDetail(Context context, final int appId,
								   final int resourceId) {
		showLoading();
		SessionRequestHelper.runOrQueue(new AppDetailTask(appId, resourceId, new WebServiceListener<AppBean>() {
			@Override
			public void onResponse(int responsecode, AppBean appDetail) {
				dismissLoading();
				Logger.log(logTag, "request方法取到返回值了++responsecode="+responsecode);
				switch (responsecode) {
					case DianJinPlatform.DIANJIN_SUCCESS:

						if (appDetail != null ) {
							ImageLoader.getInstance(lifeDetailActivity.this, "dianjin_default_img.png")
									.display(appDetail.getIconUrl(),detailView.appIcon);
							detailView.updateTimeView.append(appDetail.getUpdateTime());
							List<String> url = appDetail.getScreenshotsUrl();
							ScreenshotAdapter adapter = new ScreenshotAdapter(
									lifeDetailActivity.this, url.toArray(new String[url.size()]));
							// Replaces the gallery's adapter; further down, the indicator count is
							// set to the size of the URL list to match.
							detailView.screenshotGallery.setAdapter(adapter);
							// The short view holds at most the first 80 characters. A
							// 100-character description shows 80 characters with the toggle
							// visible, and a 50-character one shows the full view with the toggle
							// hidden. At exactly 80, the short view holds the whole text and the
							// toggle still shows.
							if (appDetail.getDesc().length() > 80) {
								detailView.shortDescView.setText(appDetail.getDesc()
										.substring(0, 80));
							} else{
								detailView.shortDescView.setText(appDetail.getDesc());
							}
							detailView.fullDescView.setText(appDetail.getDesc());
							if (appDetail.getMoreRewardBean() != null) {
								detailView.getDetailMoreRewardView().setVisibility(
										View.VISIBLE);
								detailView.getDetailMoreRewardView().setMoreRewardBean(appDetail.getMoreRewardBean());
							}

							if (appDetail.getDesc().length() < 80) {
								detailView.expandButton.setVisibility(View.GONE);
								detailView.shortDescView.setVisibility(View.GONE);
								detailView.fullDescView.setVisibility(View.VISIBLE);
							} else {
								detailView.expandButton.setVisibility(View.VISIBLE);
								detailView.shortDescView.setVisibility(View.VISIBLE);
								detailView.fullDescView.setVisibility(View.GONE);
							}
							detailView.galleryIndicator.setCount(appDetail
									.getScreenshotsUrl().size());
						}
						break;
					default:
						showLoadFailed();
						break;
				}

			}
		}));
	}

	@Override
	public void onClick(View v) {
		// These IDs are the ones set in DetailView: 10103 and 10104 are the two description texts,
		// 300011 is the expand toggle and 300007 is the back button. Any of the first three swaps
		// which description is visible and changes the toggle's label.
		switch (v.getId()) {
			// short description, full description and expand button toggle the description
			case 10103:
			case 10104:
			case 300011:
				if (detailView.shortDescView.getVisibility() == View.VISIBLE) {
					detailView.shortDescView.setVisibility(View.GONE);
					detailView.fullDescView.setVisibility(View.VISIBLE);
					detailView.expandButton.setText("-收缩");
				} else {
					detailView.shortDescView.setVisibility(View.VISIBLE);
					detailView.fullDescView.setVisibility(View.GONE);
					detailView.expandButton.setText("+展开");
				}
				break;
			// back button
			case 300007:
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 0 gives landscape, which is also the result when the extra is missing, 1 gives portrait, and
	 * anything else follows the sensor.
	 */
	private void applyOrientation(int oriention){
		if (oriention == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (oriention == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
