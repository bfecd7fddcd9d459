/*
 * A one-shot downloader run on its own thread. It streams info.url into info.filePath, replacing
 * any existing file, and reports to the given Handler with the same NotificationInfo object each
 * time: what=1 when the whole percent changes, and what=2 once at the end.
 */
package com.bratetra.other;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DownloadManager的下载线程：把info.url下载到info.filePath，
 * 先把总长度写入info.totalLength，然后发送进度(what=1)，结束时发送what=2
 */
public class DownloadRunnable implements Runnable {
	private Context context;
	private NotificationInfo info;
	private Handler handler;

	public DownloadRunnable(Context context, NotificationInfo info, Handler handler) {
		this.context = context;
		this.info = info;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(info.url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			// This is -1 when the server sends no length. In that case no progress messages are
			// sent, only the final one.
			info.totalLength = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(info.filePath);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (info.totalLength > 0) {
					int percent = (int) (done * 100 / info.totalLength);
					if (percent != lastPercent) {
						lastPercent = percent;
						// Flushed before each progress message, so the file already holds the
						// bytes being reported.
						out.flush();
						handler.obtainMessage(1, info).sendToTarget();
					}
				}
			}
		} catch (Exception e) {
			Logger.e("DownloadRunnable", "download failed: " + e);
		} finally {
			DianJinAgent.closeQuietly(out);
			DianJinAgent.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after cleanup on both success and failure, so the receiver cannot tell them apart
		// from this message alone.
		handler.obtainMessage(2, info).sendToTarget();
	}
}
