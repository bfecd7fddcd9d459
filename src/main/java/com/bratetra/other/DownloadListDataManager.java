/*
 * A process-wide singleton that keeps the download history as a list of AppBean entries,
 * deduplicated by download URL. Calling initDownloadListDataManager reads the list from a
 * Java-serialized file, and updateDownloadData then corrects each entry against the installed
 * packages and the files on disk. Both updateDownloadData and save write the whole list back.
 * Every method is synchronized on the singleton, so readers receive copied lists and are not
 * affected by later changes.
 */
package com.bratetra.other;

import android.content.Context;
import android.text.TextUtils;

import com.bratetra.other.StoragePaths.AppStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录列表，保存在StoragePaths.downloadListFilePath中，重启后恢复
 */
public class DownloadListDataManager {

	private static DownloadListDataManager instance;
	/**
	 * Holds at most one entry per download URL, as enforced by addDownloadBean.
	 */
	private List<AppBean> downloadList = new ArrayList<AppBean>();
	/** 下载中和暂停的数量 */
	public int downloadNotFinishAppNum = 0;

	public static synchronized DownloadListDataManager getInstance() {
		if (instance == null) {
			instance = new DownloadListDataManager();
		}
		return instance;
	}

	/**
	 * 从文件读取保存的下载列表
	 */
	@SuppressWarnings("unchecked")
	public synchronized void initDownloadListDataManager() {
		// With no configured path, or no file yet, the list is left as it is.
		if (TextUtils.isEmpty(StoragePaths.downloadListFilePath) || !new File(StoragePaths.downloadListFilePath).exists()) {
			return;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(StoragePaths.downloadListFilePath));
			// The file must contain a List of serializable AppBean. Any other content raises an
			// exception, which is caught and logged.
			List<AppBean> saved = (List<AppBean>) in.readObject();
			for (AppBean bean : saved) {
				// This goes through addDownloadBean, so a saved entry replaces an in-memory entry
				// with the same URL instead of adding a second one.
				addDownloadBean(bean);
			}
		} catch (Exception e) {
			Logger.e("DownloadListDataManager", "load failed: " + e);
		} finally {
			DianJinAgent.closeQuietly(in);
		}
	}

	/**
	 * 按已安装的包和下载文件校正记录：已安装的标为安装，下载完的文件不在了就删除记录，
	 * 重启后没有进行中的下载，下载中的改为暂停
	 */
	public synchronized void updateDownloadData(Context context) {
		List<AppBean> removed = new ArrayList<AppBean>();
		// The counter is rebuilt from scratch on each call; nothing else in this class updates it.
		downloadNotFinishAppNum = 0;
		for (AppBean bean : downloadList) {
			// Checked first, so an installed package with no available update is marked installed
			// whatever its previous state was.
			if (PackageUtil.isInstalled(context, bean.getPackageName()) && !PackageUtil.isUpdateAvailable(context, bean)) {
				bean.setAppInstallState(AppStatus.APP_INSTALLED);
			} else if (bean.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL
					|| bean.getAppInstallState() == AppStatus.APP_INSTALLED) {
				// A downloaded entry whose file is gone is dropped. An entry marked installed
				// whose package is now missing or outdated falls back to downloaded-not-installed
				// while its file still exists.
				if (!FileUtils.fileExists(context, bean.getDownloadUrl())) {
					removed.add(bean);
				} else {
					bean.setAppInstallState(AppStatus.APP_DOWNLOADED_NOT_INSTALL);
				}
			} else {
				// Any other state, such as downloading or waiting, cannot still be running after a
				// restart, so it becomes paused and is counted as unfinished.
				bean.setAppInstallState(AppStatus.APP_DOWNLOAD_PAUSE);
				downloadNotFinishAppNum++;
			}
		}
		// Removal is deferred until after the loop, because removing while iterating with for-each
		// would throw ConcurrentModificationException.
		downloadList.removeAll(removed);
		save();
	}

	public synchronized AppBean getDownloadBeanByUrl(String url) {
		for (AppBean bean : downloadList) {
			// Entries with a null URL never match. A null argument matches nothing and returns
			// null.
			if (bean.getDownloadUrl() != null && bean.getDownloadUrl().equals(url)) {
				return bean;
			}
		}
		return null;
	}

	public synchronized AppBean getDownloadBeanByPackageName(String packageName) {
		for (AppBean bean : downloadList) {
			if (bean.getPackageName() != null && bean.getPackageName().equals(packageName)) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * 同一URL只保留一条，新的对象替换旧的
	 */
	public synchronized void addDownloadBean(AppBean bean) {
		if (bean == null) {
			return;
		}
		AppBean old = getDownloadBeanByUrl(bean.getDownloadUrl());
		if (old == null) {
			downloadList.add(bean);
		} else if (old != bean) {
			// Replaces in place, so the old entry's position in the list is kept. Passing the same
			// object again leaves the list unchanged.
			downloadList.set(downloadList.indexOf(old), bean);
		}
	}

	public synchronized void removeDownloadBean(AppBean bean) {
		// Neither removal method calls save(), so callers must save for the change to survive a
		// restart.
		downloadList.remove(bean);
	}

	public synchronized void removeDownloadBean(String url) {
		AppBean bean = getDownloadBeanByUrl(url);
		if (bean != null) {
			downloadList.remove(bean);
		}
	}

	public synchronized void save() {
		if (TextUtils.isEmpty(StoragePaths.downloadListFilePath)) {
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(StoragePaths.downloadListFilePath));
			// Writes a copy of the list. If an exception is thrown part way, the file may be left
			// truncated, and the next load logs and skips it.
			out.writeObject(new ArrayList<AppBean>(downloadList));
		} catch (Exception e) {
			Logger.e("DownloadListDataManager", "save failed: " + e);
		} finally {
			DianJinAgent.closeQuietly(out);
		}
	}

	/**
	 * 未下载完成的（下载中、暂停、等待）
	 */
	public synchronized List<AppBean> getDownloadingList() {
		List<AppBean> list = new ArrayList<AppBean>();
		for (AppBean bean : downloadList) {
			if (!isDownloaded(bean)) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 已下载的（未安装、已安装）
	 */
	public synchronized List<AppBean> getDownloadedList() {
		List<AppBean> list = new ArrayList<AppBean>();
		for (AppBean bean : downloadList) {
			if (isDownloaded(bean)) {
				list.add(bean);
			}
		}
		return list;
	}

	private static boolean isDownloaded(AppBean bean) {
		return bean.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL
				|| bean.getAppInstallState() == AppStatus.APP_INSTALLED;
	}
}
