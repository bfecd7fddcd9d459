/*
 * A mutable record for one URL, whose progress is written by DownloadQueue's download thread.
 */
package com.bratetra.other;

/**
 * DownloadQueue中一个下载任务的记录
 */
public class DownloadTask {
	public String url;
	public String fileName;
	/** 百分比 0-100 */
	public float progress;

	public DownloadTask(String url, String fileName) {
		this.url = url;
		this.fileName = fileName;
	}
}
