package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.bratetra.support.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdBannerTest extends StandInTest {

	/** The registration data goes on to JniUtils.b, which this JVM lacks: the banner stops there. */
	@Test
	public void attachedBannerAsksTheStandInForItsRegistration() {
		DianJinPlatform.initialize(app, 0, "ad-app-key");
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int asked = server.getRegisterCount();

		activity.setContentView(new AdBanner(activity));

		assertThrows(LinkageError.class, () -> waitFor("the registration data at JniUtils.b", () -> false));
		assertEquals(asked + 1, server.getRegisterCount());
		assertEquals("ad-app-key", server.getLastRegisterAppKey());
	}
}
