package com.bratetra.other;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Static per-type task lists and limits for types 0, 1 and 2. A limit of -1 means no limit has
 * been set.
 */
public class DownloadTaskRegistry {
	private static int typeZeroLimit = -1;
	private static int typeTwoLimit = -1;
	private static int typeOneLimit = -1;

	private static List<AppBean> typeZeroTasks = new ArrayList<AppBean>();
	private static List<AppBean> typeTwoTasks = new ArrayList<AppBean>();
	private static List<AppBean> typeOneTasks = new ArrayList<AppBean>();

	/**
	 * Returns null for any type other than 0, 1 or 2.
	 */
	public static List<AppBean> getTaskList(int type) {
		List<AppBean> result = null;
		switch (type) {
		case 0:
			result = typeZeroTasks;
			break;
		case 1:
			result = typeOneTasks;
			break;
		case 2:
			result = typeTwoTasks;
			break;

		}
		return result;
	}

	public static boolean hasLimit(int type) {
		return getLimit(type) != -1;
	}

	/**
	 * Throws NullPointerException for an unknown type, because the list is null.
	 */
	public static boolean canAddTask(int type) {
		List<AppBean> list = getTaskList(type);
		int limit = getLimit(type);
		return list.size() < limit;
	}

	public static int getLimit(int type) {
		int limit = -1;
		switch (type) {
		case 0:
			limit = typeZeroLimit;
			break;

		case 1:
			limit = typeOneLimit;
			break;

		case 2:
			limit = typeTwoLimit;
			break;
		}
		return limit;
	}

	public static void setLimit(int type, int limit) {
		switch (type) {
		case 0:
			typeZeroLimit = limit;
			break;

		case 1:
			typeOneLimit = limit;
			break;

		case 2:
			typeTwoLimit = limit;
			break;
		}
	}

	/**
	 * Searches type 2, then 1, then 0, and returns the first match. Entries with a null download
	 * URL throw.
	 */
	public static AppBean findByUrl(String url) {
		for (AppBean bean : typeTwoTasks) {
			if (bean.getDownloadUrl().equals(url)) {
				return bean;
			}
		}

		for (AppBean bean : typeOneTasks) {
			if (bean.getDownloadUrl().equals(url)) {
				return bean;
			}
		}

		for (AppBean bean : typeZeroTasks) {
			if (bean.getDownloadUrl().equals(url)) {
				return bean;
			}
		}
		return null;
	}

	public static void refreshAllInstallStates(Context context) {
		List<AppBean> list = getTaskList(0);
		for (AppBean bean : list) {
			refreshInstallState(context, bean);
		}

		list = getTaskList(2);
		for (AppBean bean : list) {
			refreshInstallState(context, bean);
		}

		list = getTaskList(1);
		for (AppBean bean : list) {
			refreshInstallState(context, bean);
		}
	}

	/**
	 * Merges the download record and the installed package state into the bean. With no record and
	 * the app not installed, progress resets to 0.
	 */
	public static void refreshInstallState(Context context, AppBean bean) {
		AppBean downloadedBean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(bean.getDownloadUrl());
		if (null != downloadedBean) {
			boolean isInstalled = PackageUtil.isInstalled(context, bean.getPackageName());
			if (isInstalled) {
				if (!PackageUtil.isUpdateAvailable(context, bean)) {
					bean.setAppInstallState(StoragePaths.AppStatus.APP_INSTALLED);
				}
			} else {
				bean.setAppInstallState(downloadedBean.getAppInstallState());
				bean.setProgress(downloadedBean.getProgress());
			}
		} else {
			boolean isInstalled = PackageUtil.isInstalled(context, bean.getPackageName());
			if (isInstalled) {
				if (PackageUtil.isUpdateAvailable(context, bean)) {
					bean.setAppInstallState(StoragePaths.AppStatus.APP_CAN_UPDATE);
				} else {
					bean.setAppInstallState(StoragePaths.AppStatus.APP_INSTALLED);
				}
			} else {
				bean.setProgress(0);
				bean.setAppInstallState(StoragePaths.AppStatus.APP_NOT_INSTALLED);
			}
		}
	}
}
