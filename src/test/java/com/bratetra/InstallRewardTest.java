/*
 * Follows an offer from downloaded to installed. downloadedOffer plants a bean, an empty APK file
 * and the static last-download id. install gives Robolectric's package manager the package with a
 * launcher activity and broadcasts PACKAGE_ADDED. The receiver of lifePackageChangedService then
 * reports the activation, and the result reaches the listener set in startPackageService. A
 * removal broadcast is checked to move the bean's state back.
 */
package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.bratetra.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.bratetra.other.AppBean;
import com.bratetra.other.AppCacheSettings;
import com.bratetra.other.DownloadHelper;
import com.bratetra.other.DownloadListDataManager;
import com.bratetra.other.OfferAppAdapter;
import com.bratetra.other.StoragePaths.AppStatus;
import com.bratetra.service.lifePackageChangedService;
import com.bratetra.support.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Installing a downloaded offer: PACKAGE_ADDED to the activation report and the listener. */
public class InstallRewardTest extends StandInTest {

	/**
	 * Filled by the activated listener in pairs, so index 0 holds the code and index 1 the value;
	 * the tests wait for it to become non-empty.
	 */
	private final List<Object> heard = new ArrayList<Object>();
	private ServiceController<lifePackageChangedService> service;

	@Before
	public void startPackageService() {
		DianJinPlatform.setAppActivatedListener((code, value) -> {
			heard.add(code);
			heard.add(value);
		});
		// Created and started with id 1 before each test, so the package receiver is registered
		// before any broadcast.
		service = Robolectric.buildService(lifePackageChangedService.class).create().startCommand(0, 1);
	}

	/** Offer {@code id} of offers.json (package, money) downloaded from the wall, not yet installed. */
	private AppBean downloadedOffer(int id, String pkg, float money) throws IOException {
		AppBean bean = new AppBean();
		bean.setId(id);
		bean.setPackageName(pkg);
		bean.setMoney(money);
		bean.setDownloadUrl(server.getBaseUrl() + "/files/demo.apk?" + id);
		bean.setAppInstallState(AppStatus.APP_DOWNLOADED_NOT_INSTALL);
		File apk = new File(DownloadHelper.getDownloadFilePath(app, bean.getDownloadUrl()));
		// The APK only has to exist, so an empty file is created at the URL-derived path, parent
		// directories first.
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		DownloadListDataManager.getInstance().addDownloadBean(bean);
		// Set as the static last-download id, which the activation report runs with.
		OfferAppAdapter.lastDownloadAppId = id;
		return bean;
	}

	/** The system installs the package (with a launcher activity) and broadcasts it. */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		// A launcher activity is registered so the installed package can be opened; the successful
		// test expects that activity to be started.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** initialize starts the service again: package events still reach one receiver, none after stop. */
	@Test
	public void aSecondStartKeepsOneReceiverAndDestroyLeavesNone() {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
		// A second start must not add a second receiver, so exactly one receiver matches the
		// broadcast.
		service.startCommand(0, 2);
		assertEquals(1, shadowOf(app).getReceiversForIntent(added).size());
		assertSame(PackageChangedBroadcastReceiver.class, shadowOf(app).getReceiversForIntent(added).get(0).getClass());
		// Destroying the service must leave no receiver for package events.
		service.destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(added).size());
	}

	@Test
	public void installingTheDownloadedOfferReportsSevenWithItsMoneyAndOpensIt() throws Exception {
		// The delete-after-install setting is stored in AppCacheSettings, so each test sets the
		// value it needs.
		AppCacheSettings.getInstance(app).setDeleteApkAfterInstall(true);
		AppBean bean = downloadedOffer(101, "com.example.notes", 10f);
		File apk = new File(DownloadHelper.getDownloadFilePath(app, bean.getDownloadUrl()));

		install("com.example.notes");
		waitFor("activation", () -> !heard.isEmpty());

		// A successful activation is heard as 7 with the offer's money, 10.
		assertEquals(7, heard.get(0));
		assertEquals(10f, (Float) heard.get(1), 0f);
		// delete-after-install is on: the record and the APK are gone
		assertNull(DownloadListDataManager.getInstance().getDownloadBeanByPackageName("com.example.notes"));
		assertFalse(apk.exists());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), opened.getComponent());
	}

	@Test
	public void refusedActivationReportsEightAndRemovalTakesTheStateBack() throws Exception {
		AppCacheSettings.getInstance(app).setDeleteApkAfterInstall(false);
		AppBean bean = downloadedOffer(102, "com.example.weather", 5f);

		install("com.example.weather"); // the stand-in answers 4000 (already rewarded) for 102
		waitFor("activation", () -> !heard.isEmpty());

		// A refused activation is heard as 8 with amount 0, and the bean still moves to
		// APP_INSTALLED.
		assertEquals(8, heard.get(0));
		assertEquals(0f, (Float) heard.get(1), 0f);
		assertSame(AppStatus.APP_INSTALLED, bean.getAppInstallState());

		// Removing the package and broadcasting PACKAGE_REMOVED must move the kept bean back to
		// downloaded-not-installed.
		shadowOf(app.getPackageManager()).removePackage("com.example.weather");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.weather")));
		waitFor("removal", () -> bean.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL);
	}
}
