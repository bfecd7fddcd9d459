/*
 * Holds download preferences as a process-wide singleton backed by the private "app_cache" shared
 * preferences file. Flags are read once at construction, and setters update the field and write
 * through with commit. isDeleteApkAfterInstall rereads the stored value on every call instead of
 * returning the cached field.
 */
package com.bratetra.other;

import android.content.Context;

public final class AppCacheSettings {

	private static AppCacheSettings instance;

	private Context appContext;

	private boolean downloadWithWifi = false;
	private boolean updateNotification;
	private boolean deleteApkAfterInstall = false;
	private boolean loaded = true;

	private AppCacheSettings(Context appContext) {
		this.appContext = appContext;
		loadSettings();
	}

	/**
	 * Synchronized so that concurrent first calls build one instance. The context given on later
	 * calls is ignored, so the first caller's context is kept.
	 */
	public synchronized static AppCacheSettings getInstance(Context appContext) {
		if (instance == null) {
			instance = new AppCacheSettings(appContext);
		}
		return instance;
	}

	private void loadSettings() {
		downloadWithWifi = readDownloadWithWifi();
		updateNotification = readUpdateNotification();
		deleteApkAfterInstall = isDeleteApkAfterInstall();
	}

	private boolean readDownloadWithWifi() {
		// Defaults to false, so downloads are allowed on any network until this is turned on.
		return appContext.getSharedPreferences("app_cache", Context.MODE_PRIVATE).getBoolean("R.id.download_with_wifi", false);
	}

	private boolean readUpdateNotification() {
		return appContext.getSharedPreferences("app_cache", Context.MODE_PRIVATE).getBoolean("R.id.notification_app_update_switch", true);
	}

	public boolean isDeleteApkAfterInstall() {
		return appContext.getSharedPreferences("app_cache", Context.MODE_PRIVATE).getBoolean("R.id.delete_apkfile_after_installed", true);
	}

	public boolean isDownloadWithWifi() {
		return downloadWithWifi;
	}

	public void setDownloadWithWifi(boolean downloadWithWifi) {
		this.downloadWithWifi = downloadWithWifi;
		// commit writes synchronously, blocking the calling thread until the file is saved.
		appContext.getSharedPreferences("app_cache", Context.MODE_PRIVATE).edit().putBoolean("R.id.download_with_wifi", downloadWithWifi)
				.commit();
	}

	public void setDeleteApkAfterInstall(boolean delete) {
		deleteApkAfterInstall = delete;
		appContext.getSharedPreferences("app_cache", Context.MODE_PRIVATE).edit().putBoolean("R.id.delete_apkfile_after_installed", delete)
				.commit();
	}

}
