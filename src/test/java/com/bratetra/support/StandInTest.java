package com.bratetra.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bratetra.DianJinPlatform;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import adservice.AdServer;
import nativecrypto.ShadowCryptoUtils;
import nativecrypto.ShadowRsaUtil;

/**
 * Base of the tests that reach the ad service: one stand-in (stubs/adservice) per JVM, set as the
 * device's HTTP proxy, and the crypto stand-ins (stubs/nativecrypto) in place of JniUtils' natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCryptoUtils.class, ShadowRsaUtil.class}, instrumentedPackages = "com.bratetra.other")
public abstract class StandInTest {
	protected static AdServer server;
	protected Application app;

	@Before
	public void setUpStandIn() throws IOException {
		// One server is shared by every test class in the JVM and is never stopped; the lock keeps
		// it to one even if classes run in parallel.
		synchronized (StandInTest.class) {
			if (server == null) {
				server = new AdServer(0).start();
			}
		}
		// Set before every test because some tests point the proxy port at a dead port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		app = RuntimeEnvironment.getApplication();
		DianJinPlatform.sContext = app;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Uses real time, not Robolectric's clock, because the answers come from real server
		// threads; the sleep gives those threads time to run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
