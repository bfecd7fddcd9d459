/*
 * Drives the example host end to end under Robolectric. A local AdServer is started, and the
 * http.proxyHost and http.proxyPort system properties point at it so plain HTTP requests from the
 * SDK reach it. The one test sets up the activity and prints the service started by initialize. It
 * then asks for the balance, spends 10 and asks again, calling settle after each step so the
 * replies can arrive and print. Finally it opens the offer wall and prints the activity it
 * started, destroys the host, prints the service stopped, and stops the server.
 */
package com.bratetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import adservice.AdServer;
import nativecrypto.ShadowCryptoUtils;
import nativecrypto.ShadowRsaUtil;

/**
 * Starts the stand-in ad service, points the device proxy at it and runs the example host under
 * Robolectric: mvn -B test -Dtest=ExampleHostRun -Dsurefire.failIfNoSpecifiedTests=false
 * The crypto stand-ins (stubs/nativecrypto) replace JniUtils' natives, which this JVM lacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCryptoUtils.class, ShadowRsaUtil.class}, instrumentedPackages = "com.bratetra.other")
public class ExampleHostRun {

	@Test
	public void run() throws Exception {
		// Port 0 is passed, and the port really used is read back with getPort() for the proxy
		// setting below.
		AdServer server = new AdServer(0).start();
		// These JVM-wide properties route every http (not https) URL connection through the given
		// host and port, whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.out.println("stand-in ad service at " + server.getBaseUrl());

		ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
		// Reads the first service start the shadow application recorded, which initialize
		// triggered during setup().
		System.out.println("initialize: started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getShortClassName());
		host.get().showBalance();
		settle();
		host.get().spend(10f);
		settle();
		host.get().showBalance();
		settle();
		host.get().showOfferWall();
		Intent wall = shadowOf(host.get()).getNextStartedActivity();
		System.out.println("showOfferWall: started " + wall.getComponent().getShortClassName());
		host.destroy();
		System.out.println("destroy: stopped " + shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getShortClassName());
		server.stop();
	}

	// Idles the main looper and sleeps 20 ms, 100 times over, so about two seconds or more pass.
	// An UnsatisfiedLinkError is caught per round, so one failing round does not end the loop.
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (UnsatisfiedLinkError e) {
				System.out.println("AdBanner: stopped at JniUtils (no DianJin-jni on this JVM)");
			}
			Thread.sleep(20);
		}
	}
}
