/*
 * Shows OfferBanner in a plain activity and checks two things: that it cycles through the offers
 * of task list 0, with the main looper advanced five seconds between checks, and that a tap on the
 * shown offer sends lifeDownloadService a start with the offer's file URL. ViewAnimator runs its
 * real code through an empty shadow so the switcher's current and next views agree. A second test
 * moves the banner between two containers to exercise repeated attach and detach.
 */
package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.bratetra.appdownload.lifeDownloadService;
import com.bratetra.other.DownloadTaskRegistry;
import com.bratetra.support.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Applies the empty ViewAnimator shadow below to every test in the class.
 */
@Config(shadows = OfferBannerTest.RealViewAnimator.class)
public class OfferBannerTest extends StandInTest {

	/** Robolectric's ViewAnimator shadow keeps the shown child apart from the field ViewSwitcher.getNextView reads: run the real one. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	@Test
	public void bannerShowsTheStandInOffersInTurnAndATapStartsTheDownload() {
		DianJinPlatform.initialize(app, 0, "banner-app-key");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OfferBanner banner = new OfferBanner(activity);
		activity.setContentView(banner);
		// Robolectric leaves the window's visibility GONE: tell the views it is shown, as a device does.
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		ViewSwitcher switcher = (ViewSwitcher) banner.getChildAt(0);

		// Offers arrive into task list 0 after a request. After that, five seconds of looper time
		// show Notes, and five more show Weather.
		waitFor("the offers", () -> !DownloadTaskRegistry.getTaskList(0).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertShows(switcher, "Notes");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertShows(switcher, "Weather");

		// Earlier recorded starts are cleared so that the next started service is the one the tap
		// causes.
		shadowOf(app).clearStartedServices();
		switcher.getCurrentView().performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(lifeDownloadService.class.getName(), start.getComponent().getClassName());
		// The offer's file URL travels in the file_url extra.
		assertEquals(server.getBaseUrl() + "/files/demo.apk", start.getStringExtra("file_url"));
	}

	@Test
	public void bannerMovedBetweenContainersDetachesEachTime() {
		DianJinPlatform.initialize(app, 0, "banner-app-key");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OfferBanner banner = new OfferBanner(activity);
		FrameLayout first = new FrameLayout(activity);
		FrameLayout second = new FrameLayout(activity);
		activity.setContentView(first);
		first.addView(banner);
		first.removeView(banner);
		activity.setContentView(second);
		second.addView(banner);
		second.removeView(banner);
	}

	private static void assertShows(ViewSwitcher switcher, String name) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the switcher's current child for the text.
		switcher.getCurrentView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("banner shows " + name, found.isEmpty());
	}
}
