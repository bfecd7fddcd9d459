/*
 * Static helpers for the external storage state and path, and for taking a file name from a
 * download URL.
 */
package com.bratetra.other;

import android.os.Environment;

/**
 * SD卡与下载文件名相关的工具
 */
public class StorageUtils {

	/**
	 * URL最后一个"/"之后的部分，去掉查询参数
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		// For example, "a/b/app.apk?v=2" gives "app.apk". A URL with no "/" is used whole, because
		// lastIndexOf returns -1 and the substring starts at 0.
		return query >= 0 ? name.substring(0, query) : name;
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
