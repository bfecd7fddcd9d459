/*
 * Downloads files from URLs on a pool thread and reports progress and outcome through status-bar
 * notifications. startDownload checks the URL, the SD card and whether the URL is already in
 * downloadingUrls, then hands a NotificationInfo and handler to a DownloadRunnable. Messages
 * posted back to handler either update the progress notification or show the final result, and
 * showing the result frees the URL for another download.
 */
package com.bratetra.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

	/**
	 * Static and shared; startDownload adds a URL and showResult removes it, and its contents
	 * block a second download of the same URL.
	 */
	private static List<String> downloadingUrls = new ArrayList<String>();
	private static DownloadManager instance = null;
	private Context context;
	private NotificationManager notificationManager;
	/**
	 * Messages carry a NotificationInfo in obj: what 1 refreshes progress, what 2 shows the
	 * result, and any other code or a null obj goes to the default handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 1:
					updateProgress((NotificationInfo) msg.obj);
					break;
				case 2:
					showResult((NotificationInfo) msg.obj);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} else {
				super.handleMessage(msg);
			}
		}
	};

	private DownloadManager(Context ctx) {
		context = ctx;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The context passed on the first call is kept for the singleton's lifetime; contexts passed
	 * later are ignored.
	 */
	public static DownloadManager getInstance(Context ctx) {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager(ctx);
				}
			}
		}
		return instance;
	}

	public void startDownload(String downloadUrl) {
		String apkName = StorageUtils.getFileName(downloadUrl);
		// An empty or null URL does nothing, not even a toast.
		if (!TextUtils.isEmpty(downloadUrl)) {
			if (StorageUtils.isSdCardAvailable()) {
				ensureDownloadDir();
				// A URL already downloading only gets a toast and no second runnable.
				if (!downloadingUrls.contains(downloadUrl)) {
					Toast.makeText(context, "开始下载！", Toast.LENGTH_SHORT).show();
					NotificationInfo message = new NotificationInfo();
					message.url = downloadUrl;
					message.title = apkName;
					message.fileName = StorageUtils.getFileName(downloadUrl);
					message.notificationId = createNotificationId();
					message.filePath = StorageUtils.getSdCardPath() + "/diandong"
							+ message.fileName;
					ThreadPoolManager.execute("Download_Service",
							new DownloadRunnable(context, message, handler));
					// Recorded after the runnable is queued, on the calling thread.
					downloadingUrls.add(downloadUrl);
				} else {
					Toast.makeText(context, "正在下载！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "当前只支持下载到SD卡，请插入SD卡！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Progress comes from the size of the partly written file on disk; the notification is created
	 * on the first update and reused for later ones.
	 */
	private void updateProgress(NotificationInfo message) {
		File file = new File(message.filePath);
		long len = 0l;
		if (file.exists()) {
			len = file.length();
		}
		if (message.notification == null) {
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					new Intent(), 0);
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.contentIntent = contentIntent;
			message.notification = notification;
		}
		// For 512000 of 1024000 bytes this gives 50; totalLength must be nonzero by the first
		// progress message or the long division throws.
		int percent = (int) (len * 100 / message.totalLength);
		message.notification.setLatestEventInfo(context, message.fileName, "已完成"
				+ percent + "%", message.notification.contentIntent);
		notificationManager.notify(message.notificationId, message.notification);
	}

	/**
	 * The URL is released first, so it can be downloaded again whatever the outcome.
	 */
	private void showResult(NotificationInfo message) {
		downloadingUrls.remove(message.url);
		File file = new File(message.filePath);
		long len = 0l;
		if (file.exists()) {
			len = file.length();
		}
		boolean success = false;
		// Success needs the file length to equal totalLength exactly; a missing file counts as
		// length 0.
		if (len == message.totalLength) {
			success = true;
		}
		Intent intent = new Intent();
		// Only a successful download gets an intent that opens the file as an Android package; on
		// failure the notification carries an empty intent.
		if (success) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			Toast.makeText(context, "下载成功！", Toast.LENGTH_SHORT).show();
		}
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.setLatestEventInfo(context, message.fileName,
				success ? "下载成功！" : "下载失败！", contentIntent);
		notificationManager.notify(message.notificationId, notification);
	}

	private int createNotificationId() {
		// Truncates the millisecond clock to an int, so two downloads started in the same
		// millisecond share a notification id.
		return (int) System.currentTimeMillis();
	}

	private void ensureDownloadDir() {
		String downloadDir = StorageUtils.getSdCardPath() + "/diandong";
		File downloadFile = new File(downloadDir);
		if (!downloadFile.exists()) {
			downloadFile.mkdirs();
		}
	}
}
