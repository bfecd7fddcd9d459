/*
 * Checks that DianJinPlatform.initialize starts lifePackageChangedService, registers the
 * DownloadReceiver singleton and adds one view to the window manager. It also checks that a click
 * on that view starts lifeOfferAppActivity and that destroy undoes all three. The main looper is
 * idled after initialize and destroy so that work posted to it runs before the checks.
 */
package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.service.lifePackageChangedService;
import com.bratetra.support.StandInTest;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class DianJinPlatformTest extends StandInTest {

	/**
	 * Robolectric's window manager shadow keeps a list of the views added to it.
	 */
	private List<View> windowViews() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/**
	 * Compares by identity with the singleton, so another DownloadReceiver instance would not
	 * count.
	 */
	private boolean downloadReceiverRegistered() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.broadcastReceiver == DownloadReceiver.getInstance()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void initializeThenDestroy() {
		DianJinPlatform.initialize(app, 1, "appkey");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lifePackageChangedService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(downloadReceiverRegistered());
		assertEquals(1, windowViews().size());

		// Clicking the one added view must open the offer wall.
		windowViews().get(0).performClick();
		Intent wall = shadowOf(app).getNextStartedActivity();
		assertEquals(lifeOfferAppActivity.class.getName(), wall.getComponent().getClassName());

		DianJinPlatform.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lifePackageChangedService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(downloadReceiverRegistered());
		assertEquals(0, windowViews().size());
	}
}
