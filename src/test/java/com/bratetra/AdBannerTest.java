/*
 * Robolectric tests that initialize the platform, grant the two permissions and attach AdBanner to
 * an activity, then count registration requests on the test server. Each test expects waitFor,
 * whose condition never holds, to end in a LinkageError, and then checks that exactly one more
 * request arrived.
 */
package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.bratetra.other.RegisterManager;
import com.bratetra.support.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class AdBannerTest extends StandInTest {

	/** The registration data goes on to JniUtils.b, which this JVM lacks: the banner stops there. */
	@Test
	public void attachedBannerAsksTheStandInForItsRegistration() {
		DianJinPlatform.initialize(app, 0, "ad-app-key");
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Read before the banner is attached, so the count difference reflects only this banner's
		// request.
		int asked = server.getRegisterCount();

		activity.setContentView(new AdBanner(activity));

		assertThrows(LinkageError.class, () -> waitFor("the registration data at JniUtils.b", () -> false));
		assertEquals(asked + 1, server.getRegisterCount());
		assertEquals("ad-app-key", server.getLastRegisterAppKey());
	}

	/** Ten registrations fail (no service): the fetch loop ends, and the next banner starts a new one. */
	@Test
	public void aBannerAttachedAfterTenFailedRegistrationsAsksAgain() {
		// Clearing the singleton gives this test a manager whose retryCount starts fresh, and the
		// finally block clears it again for later tests.
		ReflectionHelpers.setStaticField(RegisterManager.class, "instance", null);
		try {
			DianJinPlatform.initialize(app, 0, "ad-app-key");
			shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// A proxy port of 1 makes each registration post fail.
			System.setProperty("http.proxyPort", "1");
			activity.setContentView(new AdBanner(activity));
			for (int i = 1; i <= 10; i++) {
				int failed = i;
				waitFor("failure " + i, () -> ReflectionHelpers.<Integer>getField(RegisterManager.getInstance(), "retryCount") == failed);
				// Advancing the main looper lets the delayed next attempt start.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			}
			// The port goes back to the server's, so the next banner's request can reach it.
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			int asked = server.getRegisterCount();

			activity.setContentView(new AdBanner(activity));

			assertThrows(LinkageError.class, () -> waitFor("the registration data at JniUtils.b", () -> false));
			assertEquals(asked + 1, server.getRegisterCount());
		} finally {
			ReflectionHelpers.setStaticField(RegisterManager.class, "instance", null);
		}
	}
}
