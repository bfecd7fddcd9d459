/*
 * Runs offer downloads end to end. A tap or a DownloadStarter call leaves a start request for
 * lifeDownloadService, and runServiceCommand delivers it to a service built once per test. The
 * service fetches the APK from the test server into the path DownloadHelper derives from its URL.
 * Tests then check the saved bytes, the install intent, the download manager's list, a pause with
 * a byte-range resume, and a web page's download link. Download state outlives a test, so
 * forgetDownloads runs both before initialize and after each test.
 */
package com.bratetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bratetra.activity.lifeDownloadManagerActivity;
import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.appdownload.lifeDownloadService;
import com.bratetra.other.AppBean;
import com.bratetra.other.DownloadExpandableAdapter;
import com.bratetra.other.DownloadHelper;
import com.bratetra.other.DownloadListDataManager;
import com.bratetra.other.DownloadStarter;
import com.bratetra.other.DownloadTaskRegistry;
import com.bratetra.other.PackageUtil;
import com.bratetra.other.StoragePaths;
import com.bratetra.other.StoragePaths.AppStatus;
import com.bratetra.other.WebBannerDialog;
import com.bratetra.support.StandInTest;
import com.bratetra.ui.widget.progressbutton.ProgressButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Downloading an offered app: through lifeDownloadService to the install screen and the download list. */
public class DownloadAppTest extends StandInTest {
	/**
	 * Built on the first delivered command and then reused, so pause and resume commands reach the
	 * same service instance.
	 */
	private ServiceController<lifeDownloadService> service;
	private int startId;
	/**
	 * The row the pause test adds to task list 1, removed again in forgetDownloads; null in the
	 * other tests.
	 */
	private AppBean slowRow;

	@Before
	public void initialize() {
		// Clears what an earlier test left before initialize loads the saved list.
		forgetDownloads();
		DianJinPlatform.initialize(app, 1, "key");
		// initialize's thread loads the saved download list and ends by saving it
		waitFor("download list loaded", () -> new File(StoragePaths.downloadListFilePath).exists());
	}

	/**
	 * The wall's rows, the download list, the installed-package cache, the download flag and the
	 * views of screens left open (their onDestroy unregisters them) outlive a test.
	 */
	@After
	public void forgetDownloads() {
		for (String screen : new String[] {"lifeOfferAppActivity", "lifeDownloadManagerActivity", "lifeDetailActivity"}) {
			DownloadReceiver.getInstance().unregisterViewsByTag(screen);
		}
		DownloadTaskRegistry.getTaskList(1).remove(slowRow);
		DownloadListDataManager downloads = DownloadListDataManager.getInstance();
		for (AppBean bean : downloads.getDownloadingList()) downloads.removeDownloadBean(bean);
		for (AppBean bean : downloads.getDownloadedList()) downloads.removeDownloadBean(bean);
		PackageUtil.refreshPackages();
		DownloadTaskRegistry.refreshAllInstallStates(app);
		DownloadStarter.downloading = false;
	}

	/** Robolectric only records service starts: deliver the next download command to the service. */
	private void runServiceCommand() {
		// Skips recorded starts of other services. The loop expects a lifeDownloadService command
		// to be pending.
		Intent command;
		do {
			command = shadowOf(app).getNextStartedService();
		} while (!lifeDownloadService.class.getName().equals(command.getComponent().getClassName()));
		service = service == null ? Robolectric.buildService(lifeDownloadService.class, command).create()
				: service.withIntent(command);
		// Each delivery gets the next start id. In the pause test these are 1 for start, 2 for
		// pause and 3 for resume.
		service.startCommand(0, ++startId);
	}

	private static byte[] apk() throws Exception {
		// The file the server serves, read from the working directory to compare with what was
		// downloaded.
		return Files.readAllBytes(new File("stubs/adservice/demo.apk").toPath());
	}

	@Test
	public void rowButtonDownloadEndsWithInstallIntentAndIsListed() throws Exception {
		DianJinPlatform.showOfferWall(app, DianJinPlatform.Oriention.PORTRAIT);
		ActivityController<lifeOfferAppActivity> wall =
				Robolectric.buildActivity(lifeOfferAppActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		View decor = wall.get().getWindow().getDecorView();
		// Rows arrive after a request, so the wait polls until the Notes button is shown.
		waitFor("Notes row", () -> find(decor, "Notes") != null);
		ProgressButton button = find(decor, "Notes");
		AppBean bean = button.getAppBean();
		assertEquals(server.getBaseUrl() + "/files/demo.apk?notes", bean.getDownloadUrl());

		button.performClick();
		runServiceCommand();
		// The state turning to APP_DOWNLOADED_NOT_INSTALL marks the end of the download.
		waitFor("downloaded", () -> bean.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL);

		File file = new File(DownloadHelper.getDownloadFilePath(app, bean.getDownloadUrl()));
		assertArrayEquals(apk(), Files.readAllBytes(file.toPath()));
		// On completion an install screen is started: a view intent with the file's URI and the
		// APK MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		ActivityController<lifeDownloadManagerActivity> manager = Robolectric.buildActivity(lifeDownloadManagerActivity.class).setup();
		DownloadExpandableAdapter list = lifeDownloadManagerActivity.getAdapter(manager.get());
		// The first group is empty, and the first child of the second group is the row's own bean
		// object.
		assertEquals(0, list.getChildrenCount(0));
		assertSame(bean, list.getAppBean(1, 0));
		manager.destroy();
		wall.destroy();
	}

	@Test
	public void pausedDownloadResumesFromThePartialFile() throws Exception {
		// The slow query makes the server stream the file slowly enough to pause it midway.
		AppBean bean = slowRow = new AppBean();
		bean.setName("Notes");
		bean.setPackageName("com.example.notes");
		bean.setVersion("1.0");
		bean.setDownloadUrl(server.getBaseUrl() + "/files/demo.apk?slow");
		bean.setAppInstallState(AppStatus.APP_NOT_INSTALLED);
		// Registered in task list 1 as a shown row would be, and removed in forgetDownloads.
		DownloadTaskRegistry.getTaskList(1).add(bean);
		// what the row's button runs for a new, a downloading and a paused app
		DownloadStarter.startDownload(app, bean);
		runServiceCommand();
		waitFor("progress", () -> bean.getProgress() > 0);

		// A pause is itself a service command and must be delivered like the start.
		DownloadHelper.sendPauseTask(app, bean.getDownloadUrl());
		runServiceCommand();
		waitFor("paused", () -> bean.getAppInstallState() == AppStatus.APP_DOWNLOAD_PAUSE);
		Thread.sleep(300); // the paused stream stops at its next read; the stand-in sends a piece every 50 ms
		File file = new File(DownloadHelper.getDownloadFilePath(app, bean.getDownloadUrl()));
		// The partial length must lie strictly between zero and the full size, or the resume would
		// not be exercised.
		long partial = file.length();
		assertTrue(partial > 0 && partial < apk().length);

		DownloadStarter.resumeDownload(app, bean);
		runServiceCommand();
		waitFor("downloaded", () -> bean.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL);
		// The resume asks for the rest with a Range header starting at the saved length, e.g.
		// bytes=4096- after 4096 bytes. The joined file must equal the whole APK.
		assertEquals("bytes=" + partial + "-", server.getLastRange("demo.apk"));
		assertArrayEquals(apk(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void pageLinkDownloadsAgainOnceItsLastDownloadEnded() {
		// Marks external storage mounted before the page's download listener runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The dialog's content view holds a container whose first child is the WebView. Its
		// download listener is called as the page would call it on a link.
		ViewGroup page = (ViewGroup) new WebBannerDialog(app, null).findViewById(android.R.id.content);
		WebView web = (WebView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
		// The same URL is followed twice. The second start must be accepted once the first has
		// ended with its success toast.
		for (int i = 0; i < 2; i++) {
			shadowOf(web).getDownloadListener().onDownloadStart(server.getBaseUrl() + "/files/demo.apk?page", null, null, null, 0);
			assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());
			waitFor("downloaded", () -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** The progress button of the shown row for the named app, or null. */
	private static ProgressButton find(View view, String appName) {
		// Matches only a shown button bound to a bean with this name, so hidden copies are
		// skipped. Otherwise it searches the children depth first.
		if (view instanceof ProgressButton && ((ProgressButton) view).getAppBean() != null
				&& appName.equals(((ProgressButton) view).getAppBean().getName()) && view.isShown()) {
			return (ProgressButton) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ProgressButton found = find(((ViewGroup) view).getChildAt(i), appName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
