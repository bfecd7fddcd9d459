package com.bratetra.other;

public class StoragePaths {
	/** Host package name; also the action of the download broadcast. */
	public static String packageName;
	/**
	 * Null until assigned.
	 */
	public static String downloadListFilePath;

	/** Order matters: ProgressButton picks its images by ordinal. */
	public enum AppStatus {
		APP_NOT_INSTALLED, APP_DOWNLOADING, APP_DOWNLOAD_PAUSE, APP_DOWNLOADED_NOT_INSTALL, APP_CAN_UPDATE, APP_INSTALLED
	}
}
