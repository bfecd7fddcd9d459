/*
 * Answers questions about apps installed on the device and launches installs of downloaded APKs. A
 * static cache of installed PackageInfo entries is shared by addPackage, removePackage and
 * isInstalled; each of them loads it from PackageManager when it is null or empty. refreshPackages
 * reloads it through the platform's static context. Version comparison works part by part on
 * dot-separated numbers after letters are stripped.
 */
package com.bratetra.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.bratetra.DianJinPlatform;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 应用相关的功能帮助类
 */
@SuppressLint("NewApi")
public class PackageUtil {

	/**
	 * A lazily filled cache. An empty list counts as not loaded, so it is fetched again on next
	 * use.
	 */
	private static List<PackageInfo> packageList = null;

	/**
	 * 向本地包列表添加一个指定包对应的包信息
	 */
	public static void addPackage(Context context, String packageName) {
		PackageManager mPm = context.getPackageManager();
		if (packageList == null || packageList.size() == 0) {
			packageList = mPm
					.getInstalledPackages(0);
		}
		try {
			PackageInfo packageInfo = mPm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			// Removing first keeps one entry per package name when that package is already cached,
			// for example after an update.
			removePackage(context, packageName);
			packageList.add(packageInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将指定PackageName对应的信息从包列表移除
	 */
	public static void removePackage(Context context, String packageName) {
		if (packageList == null || packageList.size() == 0) {
			packageList = context.getPackageManager().getInstalledPackages(
					0);
		}
		Iterator<PackageInfo> iterator = packageList.iterator();
		while (iterator.hasNext()) {
			PackageInfo packageInfo = iterator.next();
			// Uses an exact, case-sensitive match, and drops every matching entry.
			if (packageInfo.packageName.equals(packageName)) {
				iterator.remove();
			}
		}
	}

	public static void refreshPackages() {
		packageList = DianJinPlatform.sContext
				.getPackageManager()
				.getInstalledPackages(0);
	}

	/**
	 * 判断指定包名的App是否已安装
	 */
	public static boolean isInstalled(Context context, String packageName) {

		if (packageList == null || packageList.size() == 0) {
			packageList = context
					.getPackageManager()
					.getInstalledPackages(
							0);
		}
		for (PackageInfo packageInfo : packageList) {
			// Matches case-insensitively against the cache, so a package installed after the cache
			// was built is missed until addPackage or refreshPackages runs.
			if (packageName.equalsIgnoreCase(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 比较已安装版本与App信息中的版本，已安装版本较旧时返回true
	 */
	public static boolean isUpdateAvailable(Context context, AppBean appInfo) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		boolean result = false;
		try {
			// Reads the installed version directly from PackageManager rather than from the cache.
			// A package that is not installed throws, and the result stays false.
			packageInfo = packageManager.getPackageInfo(
					appInfo.getPackageName(), 0);
			String oldVersion = packageInfo.versionName;
			String newVersion = appInfo.getVersion();
			result = isVersionNewer(oldVersion, newVersion);
		} catch (Exception e) {
			Logger.debug("AppUtil", e.toString());
		}
		return result;
	}

	private static boolean isVersionNewer(String oldVersion, String newVersion) {

		// A null or empty version on either side counts as no update.
		if (TextUtils.isEmpty(oldVersion)) {
			return false;
		}
		if (TextUtils.isEmpty(newVersion)) {
			return false;
		}
		oldVersion = oldVersion.trim();
		newVersion = newVersion.trim();
		// Removes letters, so "2.1beta" becomes "2.1". Other characters such as '-' remain; they
		// make parsing fail, which returns false.
		oldVersion = stripLetters(oldVersion);
		newVersion = stripLetters(newVersion);

		int oldVer = 0, newVer = 0;
		int oldVerBeginIdx = 0, newVerBeginIdx = 0;
		int oldVerEndIdx = 0, newVerEndIdx = 0;

		try {
			// Compares one dot-separated part per pass. An indexOf result of -1 marks the last
			// part of a string, and the loop stops once either side reaches it. For example, old
			// "1.2" against new "1.10": 1 equals 1, then 2 < 10 gives true.
			while (!(oldVerEndIdx == -1 || newVerEndIdx == -1)) {
				oldVerEndIdx = oldVersion.indexOf(".", oldVerBeginIdx);
				newVerEndIdx = newVersion.indexOf(".", newVerBeginIdx);
				newVer = -1 == newVerEndIdx ? Integer.valueOf(newVersion
						.substring(newVerBeginIdx)) : Integer.valueOf(newVersion
						.substring(newVerBeginIdx, newVerEndIdx));
				oldVer = -1 == oldVerEndIdx ? Integer.valueOf(oldVersion
						.substring(oldVerBeginIdx)) : Integer.valueOf(oldVersion.substring(oldVerBeginIdx,
						oldVerEndIdx));

				if (oldVer < newVer) {
					return true;
				} else if (oldVer > newVer) {
					return false;
				} else if (-1 == oldVerEndIdx && -1 != newVerEndIdx) {
					return true;
				}
				oldVerBeginIdx = oldVerEndIdx + 1;
				newVerBeginIdx = newVerEndIdx + 1;
			}
		} catch (Exception e) {
			Logger.debug("tag", e.getMessage());
		}
		return false;
	}

	/*
	 * 去掉字符串中的字母
	 */
	public static String stripLetters(String ver) {
		return ver.replaceAll("[A-Za-z]", "");
	}

	/**
	 * 获得包的最近修改时间，单位秒。
	 */
	public static long getLastModified(Context context, String pkgName) {
		PackageManager manager = context.getPackageManager();
		String sourceDir = "";
		long lastModifyTime = 0;
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = manager.getPackageInfo(pkgName, 0);
			// From API 9 the package's lastUpdateTime in milliseconds is used; on older systems,
			// the APK file's modification time. Both are divided by 1000 to give seconds, and an
			// unknown package returns 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				lastModifyTime = pkgInfo.lastUpdateTime / 1000;
				Logger.debug("AppUtil", "sdk_version > 9 && lastModifyTime--->" + lastModifyTime);
			} else {
				sourceDir = pkgInfo.applicationInfo.publicSourceDir;
				lastModifyTime = new File(sourceDir).lastModified() / 1000;
				Logger.debug("AppUtil", "sdk_version < 9 && lastModifyTime--->" + lastModifyTime);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return lastModifyTime;
	}

	/**
	 * 安装下载完成的APP
	 */
	public static boolean installApk(Context context, String url) {
		Logger.debug("AppUtil", "installApp执行---url=" + url);
		
		boolean isInstalling = false;
		
		String filePath = DownloadHelper.getDownloadFilePath(context, url);
		File installFile = new File(filePath);
		if (installFile.exists()) {
			
			// Files under data/data/ get mode 604, which lets users other than the owner read them
			// so the installer activity can open them.
			if(installFile.getAbsolutePath().contains("data/data/")){
				ShellCommand.exec(" chmod 604 "+installFile.getAbsolutePath());
			}
			
			Intent installIntent = new Intent();
			// NEW_TASK is needed because the context passed in may not be an Activity.
			installIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(installFile),
					"application/vnd.android.package-archive");
			context.startActivity(installIntent);
			isInstalling = true;
		} else {
			// When the file is gone, its download record is removed and saved, a toast says the
			// install file was deleted, and the method returns false.
			DownloadListDataManager.getInstance().removeDownloadBean(url);
			DownloadListDataManager.getInstance().save();
			Toast.makeText(context, "安装文件已被删除", Toast.LENGTH_SHORT).show();
		}
		return isInstalling;
	}
}
