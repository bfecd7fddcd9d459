/*
 * Coordinates app downloads by sending numbered commands to lifeDownloadService through explicit
 * intents and by keeping per-URL download records in the download_share preferences. Each record
 * uses keys built from the URL: url_key_url holds the state name, url_key_file_name the file name
 * and url_progress the saved progress. Files live in a download folder on external storage, or in
 * the internal files folder when it is not mounted, named by the URL's hash. init must run once
 * the package name is known, because it rebuilds the folder path and the action names.
 */
package com.bratetra.other;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.bratetra.DianJinPlatform;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.appdownload.lifeDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadHelper {
	/**
	 * URL of the download that pausePendingDownload marks as paused; an empty string means there
	 * is none.
	 */
	public static String pendingDownloadUrl = "";
	// 存储的根路径
	protected static final String storageRoot = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
	/**
	 * Built from the package name at class load time; init rebuilds it with the current value.
	 */
	protected static String downloadDir = storageRoot + StoragePaths.packageName + File.separator + "download";

	// 初始化下载所需的路径等
	public static void init() {
		downloadDir = storageRoot + StoragePaths.packageName + File.separator + "download";
		lifeDownloadService.actionName = StoragePaths.packageName;
		DownloadReceiver.actionName = StoragePaths.packageName + ".downloader";
		// Loads and refreshes the download list on its own thread, so init returns before that
		// work is done.
		Thread initThread = new Thread(new Runnable() {

			@Override
			public void run() {
				DownloadListDataManager.getInstance().initDownloadListDataManager();
				DownloadListDataManager.getInstance().updateDownloadData(DianJinPlatform.sContext);
			}
		});
		initThread.start();
	}

	public static void pausePendingDownload(Context context) {
		// Command type 7 is sent without a URL whenever a download is running.
		if (DownloadStarter.downloading) {
			sendCommandOfType(context, 7, null);
		}

		// Only when a pending URL is set is its record marked paused and the flag and URL cleared;
		// the list is saved in every case.
		if (DownloadStarter.downloading && !TextUtils.isEmpty(pendingDownloadUrl)) {
			AppBean appBean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(pendingDownloadUrl);
			if (appBean != null) {
				appBean.setAppInstallState(StoragePaths.AppStatus.APP_DOWNLOAD_PAUSE);
			}
			DownloadStarter.downloading = false;
			pendingDownloadUrl = "";
		}
		DownloadListDataManager.getInstance().save();
	}

	public static void sendDownloadWithFileName(Context context, String url, String fileName) {
		sendCommand(context, 6, url, fileName);
	}

	public static void sendResumeTask(Context context, String url) {
		sendCommandOfType(context, 5, url);
	}

	public static void sendPauseTask(Context context, String url) {
		sendCommandOfType(context, 3, url);
	}

	public static void sendDeleteTask(Context context, String url) {
		sendCommandOfType(context, 4, url);
	}

	public static String getDownloadDir(Context context) {
		String path = null;
		// Falls back to internal storage when external storage is not mounted, so the same URL can
		// map to different folders at different times.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = downloadDir;
		} else {
			path = context.getFilesDir().getAbsolutePath();
		}
		return path;
	}

	/**
	 * Example: for the URL "a" the hash is 97, which gives "97.apk". A negative hash keeps its
	 * minus sign, and URLs with equal hashes share one file name.
	 */
	public static String fileNameForUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return url.hashCode() + ".apk";
	}

	/**
	 * A null or empty URL gives an empty string rather than a path.
	 */
	public static String getDownloadFilePath(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			return getDownloadDir(context) + File.separator + fileNameForUrl(url);
		} else {
			return "";
		}
	}

	public static String getSavedProgress(Context context, String url) {
		return PrefsHelper.getInstance(context, "download_share").getString(url + "_progress", "");
	}

	public static String getSavedState(Context context, String url) {
		return PrefsHelper.getInstance(context, "download_share").getString(url + "_key_url", "");
	}

	protected static void saveDownloading(Context context, String url, String fileName) {
		saveDownloadState(context, url, fileName, "downloading");
	}

	protected static void saveWaiting(Context context, String url, String fileName) {
		saveDownloadState(context, url, fileName, "waiting");
	}

	/**
	 * Stores the state name "pause" together with the progress, and leaves the file name key as it
	 * was.
	 */
	protected static void savePaused(Context context, String url, String progress) {
		PrefsHelper helper = PrefsHelper.getInstance(context, "download_share");
		helper.putString(url + "_progress", progress);
		helper.putString(url + "_key_url", "pause");
		helper.commit();
	}

	protected static void clearSavedDownload(Context context, String url) {
		PrefsHelper helper = PrefsHelper.getInstance(context, "download_share");
		helper.remove(url + "_key_url");
		helper.remove(url + "_key_file_name");
		helper.remove(url + "_progress");
		helper.commit();
	}

	/**
	 * Returns one entry per URL that has a state key. The file name is null when no file name key
	 * was saved, for example after savePaused alone.
	 */
	protected static List<DownloadEntry> loadSavedDownloads(Context context) {
		List<DownloadEntry> list = new ArrayList<DownloadEntry>();
		String fileName = null;
		Map<String, ?> entries = PrefsHelper.getInstance(context, "download_share").getAll();
		for (Map.Entry<String, ?> entry : entries.entrySet()) {
			String key = entry.getKey();
			if (key.endsWith("_key_url")) {
				String url = key.replace("_key_url", "");
				fileName = (String) entries.get(url + "_key_file_name");
				DownloadEntry downloadEntry = new DownloadEntry(url, fileName);
				list.add(downloadEntry);
			}
		}
		return list;
	}

	private static void saveDownloadState(Context context, String url, String fileName, String stateName) {
		PrefsHelper helper = PrefsHelper.getInstance(context, "download_share");
		helper.putString(url + "_key_url", stateName);
		helper.putString(url + "_key_file_name", fileName);
		// Starting a download discards any progress saved by an earlier pause; a waiting state
		// keeps it.
		if ("downloading".equalsIgnoreCase(stateName)) {
			helper.remove(url + "_progress");
		}
		helper.commit();
	}

	private static void sendCommandOfType(Context context, int type, String url) {
		sendCommand(context, type, url, null);
	}

	/**
	 * The intent names the service class and carries the action name set by init. The URL and file
	 * name extras are added only when non-null, and the type is always added.
	 */
	private static void sendCommand(Context context, int type, String url, String fileName) {
		Logger.debug("DownloadHelper", "sendCommand called.");
		Intent intent = new Intent(lifeDownloadService.actionName);
		intent.setClass(context, lifeDownloadService.class);
		if (null != url) {
			intent.putExtra("file_url", url);
		}
		if (fileName != null) {
			intent.putExtra("file_name", fileName);
		}
		intent.putExtra("type", type);
		context.startService(intent);

	}

	protected static class DownloadEntry {
		protected String url;
		protected String fileName;

		protected DownloadEntry(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}
	}
}
