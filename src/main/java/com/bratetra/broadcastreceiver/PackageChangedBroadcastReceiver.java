/*
 * Reacts to package install and removal broadcasts, treating any action other than a package being
 * added as a removal. On install it records the package, finds the new app's launcher activity and
 * updates or drops the matching download entry. If that entry is the app last downloaded from the
 * offer list, it runs a sign request; on code 0 that request's listener queues an activation
 * request, whose listener reports through the shared static AppActivatedListener and, on success,
 * opens the app. On removal it records the change and moves an entry marked installed back to
 * downloaded-not-installed.
 */
package com.bratetra.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.bratetra.DianJinPlatform;
import com.bratetra.listener.AppActivatedListener;
import com.bratetra.other.ActivationTask;
import com.bratetra.other.AppBean;
import com.bratetra.other.AppCacheSettings;
import com.bratetra.other.SignRequestTask;
import com.bratetra.other.StoragePaths.AppStatus;
import com.bratetra.other.DownloadListDataManager;
import com.bratetra.other.FileUtils;
import com.bratetra.other.Logger;
import com.bratetra.other.OfferAppAdapter;
import com.bratetra.other.PackageUtil;
import com.bratetra.other.SessionRequestHelper;
import com.bratetra.webservice.WebServiceListener;

import java.util.List;

/**
 * 程序安装和卸载的广播
 */
public class PackageChangedBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so a listener set once through setActivatedListener reaches every receiver instance
	 * created for a broadcast; it may be null, and every report checks for that first.
	 */
	private static AppActivatedListener activatedListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Replacements and removals both fall into the else branch, so the receiver's intent
		// filter decides which actions arrive; the package name is the scheme-specific part of the
		// package: data URI.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

			PackageUtil.addPackage(context, intent.getData()
					.getSchemeSpecificPart());

			// Installing alone never opens the app; only a code 0 activation reply does, through
			// startLauncherActivity.
			launchInstalledApp(context, intent.getData().getSchemeSpecificPart());
		} else {

			PackageUtil.removePackage(context, intent.getData()
					.getSchemeSpecificPart());
			// Only an entry currently marked APP_INSTALLED is changed; see updateInstallState.
			updateInstallState(intent.getData().getSchemeSpecificPart(),
					AppStatus.APP_DOWNLOADED_NOT_INSTALL);
		}
	}

	/**
	 * Looks up the in-memory download entry by package name and sets appStatus only when the entry
	 * exists and is marked APP_INSTALLED; a missing entry or any other state is left alone, and
	 * nothing is saved here.
	 */
	public void updateInstallState(String packageName, AppStatus appStatus) {
		AppBean appBean = DownloadListDataManager.getInstance()
				.getDownloadBeanByPackageName(packageName);

		if (appBean != null
				&& appBean.getAppInstallState()==AppStatus.APP_INSTALLED) {
			Logger.debug("AppBean", "update--AppBean.hashcode=" + appBean.hashCode()
					+ "---appBean.getAppInstallState()"
					+ appBean.getAppInstallState());
			appBean.setAppInstallState(appStatus);
		}

	}


	/**
	 * Replaces the one listener shared by all receivers; passing null silences every activation
	 * report.
	 */
	public static void setActivatedListener(AppActivatedListener listener) {
		PackageChangedBroadcastReceiver.activatedListener = listener;
	}

	/**
	 * 自动运行安装好的应用程序
	 */
	public void launchInstalledApp(Context context, String packagename) {
		Logger.info("PackageChangedBroadcastReceiver", "runApplication执行--packagename="
				+ packagename + "----");
		PackageManager pm = context.getPackageManager();
		try {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); 

			// Lists every launcher activity on the device and scans for one in packagename,
			// because its class name is needed to start the app later; a package without a
			// launcher activity gets no state change and no reward, and one with several runs the
			// block below once per activity.
			List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
			for (ResolveInfo info : list) {
				String pkg = info.activityInfo.applicationInfo.packageName; 
				if (packagename.equals(pkg)) {
					String cls = info.activityInfo.name; 

					// 根据packageName把内存中的AppBean对象find出来
					// 进行apk缓存的删除操作
					AppBean appBean = DownloadListDataManager.getInstance()
							.getDownloadBeanByPackageName(packagename);
					if (appBean != null) {
						// With delete-after-install on and the entry still
						// downloaded-not-installed, the entry is removed, the list saved and the
						// cached APK deleted; otherwise the entry is marked installed. A removed
						// entry is still used below for the reward check.
						if (AppCacheSettings.getInstance(context)
								.isDeleteApkAfterInstall()
								&& appBean.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
							DownloadListDataManager.getInstance()
									.removeDownloadBean(appBean);
							DownloadListDataManager.getInstance().save();
							FileUtils.deleteCachedFile(context,
									appBean.getDownloadUrl());
						} else {

							appBean.setAppInstallState(AppStatus.APP_INSTALLED);

						}

						Logger.debug(
								"AppBean",
								"runApplication--AppBean.hashcode="
										+ appBean.hashCode()
										+ "---appBean.getAppInstallState()"
										+ appBean.getAppInstallState());
						
						// Only the app most recently downloaded from the offer list earns a
						// reward; any other install just updates state.
						if(appBean.getId()==OfferAppAdapter.lastDownloadAppId){
							rewardForInstall(context, packagename, cls, appBean);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including one from starting the reward request, is only logged, so
			// the broadcast still completes.
			Logger.error("PackageChangedBroadcastReceiver", "自动打开失败");
		}
	}

	/**
	 * Starts the two-step activation: the SignRequestTask result goes to InstallCompleteListener,
	 * which on code 0 starts the ActivationTask.
	 */
	private void rewardForInstall(final Context context,
			final String packagename, String cls, final AppBean appBean) {
		Logger.debug("PackageChangedBroadcastReceiver", "earnMMoney方法执行");

		// The activity class name travels through both listeners so the app can be opened once
		// activation succeeds.
		SignRequestTask task = new SignRequestTask(
				new InstallCompleteListener(context, packagename, cls, appBean));

		SessionRequestHelper.runOrQueue(task);

	}

	/**
	 * 要求启动应用的主Activity
	 */
	private void startLauncherActivity(Context context, String packagename,
			String cls) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setComponent(new ComponentName(packagename, cls));
		// FLAG_ACTIVITY_NEW_TASK is needed because the context here belongs to a receiver, not an
		// activity.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);
	}

	/**
	 * Handles the activation reply: 0 stores an activation time, reports the bean's money and
	 * opens the app; 4000 stores an activation time but reports an error; 4001 and 4004 only show
	 * a message and report an error.
	 */
	class EarnMoneyServiceListener extends WebServiceListener<Integer> {
		String packageName;
		String activityName;
		AppBean appBean;
		private Context context;

		public EarnMoneyServiceListener(Context context, String packageName,
				String activityName, AppBean appBean) {
			this.context = context;
			this.packageName = packageName;
			this.activityName = activityName;
			this.appBean = appBean;
		}

		@Override
		public void onResponse(int code, Integer value) {
			Logger.info("PackageChangedBroadcastReceiver",
					"EarnMoneyServiceListener#onResponse called,response code:"
							+ code);
			// Codes other than these four show nothing and never reach the listener.
			switch (code) {
			case 0:
				Toast.makeText(context, "获取奖励成功", Toast.LENGTH_SHORT).show();
				// The activation time is the package's last-modified time from PackageUtil, not
				// the current time.
				appBean.setActivationTime(PackageUtil.getLastModified(context, packageName));
				if(null!=activatedListener){
					// APP_ACTIVATED_SUCESS signals a granted reward together with the bean's money
					// value; APP_ACTIVATED_ERROR with 0f is used for every failure.
					activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_SUCESS, appBean.getMoney());
				}
				// Opened only after the listener has been told of the reward.
				startLauncherActivity(context, packageName, activityName);
				break;
				
			case 4000:
				Toast.makeText(context, "本手机已安装过该应用，不再奖励！",
						Toast.LENGTH_SHORT).show();
				// Stored as in code 0, so the bean carries an activation time even though no
				// reward was granted.
				appBean.setActivationTime(PackageUtil.getLastModified(context, packageName));
				if(null!=activatedListener){
					activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0f);
				}
				break;

			case 4001:
				Toast.makeText(context, "由于网络原因，程序激活失败，请检查网络连接！",
						Toast.LENGTH_SHORT).show();
				if(null!=activatedListener){
					activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0f);
				}
				break;
				
			case 4004:
				Toast.makeText(context, "该应用已下架，请刷新广告墙！",
						Toast.LENGTH_SHORT).show();
				if(null!=activatedListener){
					activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0f);
				}
				break;
			}
		}

	}

	// 监听到应用安装完成之后，
	class InstallCompleteListener extends WebServiceListener<Integer> {
		String packageName;
		String activityName;
		AppBean appBean;
		Context context;

		public InstallCompleteListener(Context context, String packageName,
				String activityName, AppBean appBean) {
			this.context = context;
			this.packageName = packageName;
			this.activityName = activityName;
			this.appBean = appBean;
		}

		@Override
		public void onResponse(int code, Integer value) {
			Logger.info("PackageChangedBroadcastReceiver",
					"InstallCompleteListener#onResponse called,response code is:"
							+ code);
			// Code 0 chains into the activation request with a listener holding the same package,
			// activity and bean; 3000 and 3001 get their own messages and every other code a
			// generic one, so every non-zero reply here reaches the listener.
			switch (code) {
			case 0:
				EarnMoneyServiceListener listener = new EarnMoneyServiceListener(
						context, packageName, activityName, appBean);
				ActivationTask servicesTask = new ActivationTask(listener) ;
				SessionRequestHelper.runOrQueue(servicesTask);
				break;
				
			case 3001:
				Toast.makeText(context, "由于网络原因，程序激活失败，请检查网络连接！",
						Toast.LENGTH_SHORT).show();
				if(null!=activatedListener){
					activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0f);
				}
				break;
				
			case 3000:
				Toast.makeText(context, "本手机已安装过该应用，不再奖励！",
						Toast.LENGTH_SHORT).show();
				if(null!=activatedListener){
					activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0f);
				}
				break;
				
			default:
				Toast.makeText(context, "应用激活失败", Toast.LENGTH_SHORT).show();
				if(null!=activatedListener){
					activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0f);
				}
				break;

			}
		}

	}

}
