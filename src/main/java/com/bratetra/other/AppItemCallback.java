package com.bratetra.other;

/**
 * App条目回调
 */
public interface AppItemCallback {
	/**
	 * 添加App条目的时候调用
	 */
	public void onItemAdded(DownloadTask bean);

	/**
	 * 移除App条目的时候调用
	 */
	public void onItemRemoved(DownloadTask bean);

	/**
	 * 更新App条目的下载进度时调用
	 */
	public void onItemProgress(DownloadTask bean, int percent);

}
