/*
 * Holds one static task list and one limit per request type, and works out each app's install
 * state from the download records and the installed packages. getTaskList, getLimit and setLimit
 * map the type through the same switch, so an unknown type gives a null list and a limit of -1,
 * and setLimit ignores it.
 */
package com.bratetra.other;

import android.content.Context;

import com.bratetra.DianJinPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * Static per-type task lists and limits for the request types 0 (all apps), 1 (software) and 2
 * (games). A limit of -1 means no limit has been set.
 */
public class DownloadTaskRegistry {
	private static int allAppLimit = -1;
	private static int gameLimit = -1;
	private static int softwareLimit = -1;

	private static List<AppBean> allAppTasks = new ArrayList<AppBean>();
	private static List<AppBean> gameTasks = new ArrayList<AppBean>();
	private static List<AppBean> softwareTasks = new ArrayList<AppBean>();

	public static List<AppBean> getTaskList(int type) {
		List<AppBean> result = null;
		switch (type) {
		case DianJinPlatform.REQUEST_ALLAPP:
			result = allAppTasks;
			break;
		case DianJinPlatform.REQUEST_SOFTWARE:
			result = softwareTasks;
			break;
		case DianJinPlatform.REQUEST_GAME:
			result = gameTasks;
			break;

		}
		return result;
	}

	public static boolean hasLimit(int type) {
		return getLimit(type) != -1;
	}

	/**
	 * The type must be one of the three, since an unknown type gives a null list. With no limit
	 * set (-1) the comparison is false, so no task can be added; with a limit of 5 and 4 tasks it
	 * is true.
	 */
	public static boolean canAddTask(int type) {
		List<AppBean> list = getTaskList(type);
		int limit = getLimit(type);
		return list.size() < limit;
	}

	public static int getLimit(int type) {
		int limit = -1;
		switch (type) {
		case DianJinPlatform.REQUEST_ALLAPP:
			limit = allAppLimit;
			break;

		case DianJinPlatform.REQUEST_SOFTWARE:
			limit = softwareLimit;
			break;

		case DianJinPlatform.REQUEST_GAME:
			limit = gameLimit;
			break;
		}
		return limit;
	}

	public static void setLimit(int type, int limit) {
		switch (type) {
		case DianJinPlatform.REQUEST_ALLAPP:
			allAppLimit = limit;
			break;

		case DianJinPlatform.REQUEST_SOFTWARE:
			softwareLimit = limit;
			break;

		case DianJinPlatform.REQUEST_GAME:
			gameLimit = limit;
			break;
		}
	}

	/**
	 * Searches games, then software, then all apps, and returns the first bean whose download URL
	 * equals url. A URL that appears in several lists therefore resolves to its game entry.
	 */
	public static AppBean findByUrl(String url) {
		for (AppBean bean : gameTasks) {
			if (bean.getDownloadUrl().equals(url)) {
				return bean;
			}
		}

		for (AppBean bean : softwareTasks) {
			if (bean.getDownloadUrl().equals(url)) {
				return bean;
			}
		}

		for (AppBean bean : allAppTasks) {
			if (bean.getDownloadUrl().equals(url)) {
				return bean;
			}
		}
		return null;
	}

	public static void refreshAllInstallStates(Context context) {
		List<AppBean> list = getTaskList(DianJinPlatform.REQUEST_ALLAPP);
		for (AppBean bean : list) {
			refreshInstallState(context, bean);
		}

		list = getTaskList(DianJinPlatform.REQUEST_GAME);
		for (AppBean bean : list) {
			refreshInstallState(context, bean);
		}

		list = getTaskList(DianJinPlatform.REQUEST_SOFTWARE);
		for (AppBean bean : list) {
			refreshInstallState(context, bean);
		}
	}

	/**
	 * There are four cases. With a download record and the app installed, the state becomes
	 * installed only when no update is available and is otherwise left as it was. With a record
	 * but the app missing, the record's state and progress are copied. With no record and the app
	 * installed, the state becomes can-update or installed. With no record and no install,
	 * progress resets to 0 and the state becomes not-installed.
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
