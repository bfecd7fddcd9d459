/*
 * Starts or resumes app downloads through DownloadHelper and announces each start with a broadcast
 * carrying the app. When the downloading flag is set, or Wi-Fi-only mode is on without a Wi-Fi
 * connection, a short toast is shown and nothing starts.
 */
package com.bratetra.other;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DownloadStarter {
	
	/**
	 * Public static flag read here but never assigned by this class; while it is true, both
	 * methods refuse to start.
	 */
	public static boolean downloading = false;
	
	public static void startDownload(Context context, AppBean app) {
		if (!downloading) {
	
			if (AppCacheSettings.getInstance(context).isDownloadWithWifi() && !NetworkUtils.isWifiConnected(context)) {
				Toast.makeText(context, "当前仅允许在WIFI网络下下载", Toast.LENGTH_SHORT).show();
			} else {
				OfferAppAdapter.lastDownloadAppId = app.getId();
				DownloadListDataManager.getInstance().addDownloadBean(app); 
				DownloadHelper.sendDownloadWithFileName(context, app.getDownloadUrl(), app.getName());
				sendDownloadBroadcast(context, app);
			}
		} else {
			Toast.makeText(context, "若要下载此应用，请先暂停下载中的应用！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Unlike startDownload, this does not register the app with DownloadListDataManager or pass a file
	 * name.
	 */
	public static void resumeDownload(Context context, AppBean app) {
		if (!downloading) {
	
			if (AppCacheSettings.getInstance(context).isDownloadWithWifi() && !NetworkUtils.isWifiConnected(context)) {
				Toast.makeText(context, "当前仅允许在WIFI网络下下载", Toast.LENGTH_SHORT).show();
			} else {
				OfferAppAdapter.lastDownloadAppId = app.getId();
				DownloadHelper.sendResumeTask(context, app.getDownloadUrl());
				sendDownloadBroadcast(context, app);
			}
		} else {
			Toast.makeText(context, "若要下载此应用，请先暂停下载中的应用！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private static void sendDownloadBroadcast(Context context, AppBean appInfo) {
		Intent i = new Intent();
		i.putExtra("download", appInfo);
		// The action is the package name from StoragePaths, so receivers must filter on it and
		// read the app from the "download" extra.
		i.setAction(StoragePaths.packageName);
		context.sendBroadcast(i);
	}
}
