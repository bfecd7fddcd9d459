package com.bratetra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.other.AgentThread;
import com.bratetra.other.BackgroundExecutor;
import com.bratetra.other.DianJinAgent;
import com.bratetra.support.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StatsUploadTest extends StandInTest {

	@Before
	public void initializeAfresh() {
		// the agent keeps its (weakly held) context across tests; each test starts it for its own app
		ReflectionHelpers.setStaticField(DianJinAgent.class, "initialized", false);
		// the fake clock starts near 0; a session starts only 30 s after the last one (epoch 0 at first)
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		// Runs after the reset above, so the agent starts again with this test's app.
		DianJinPlatform.initialize(app, 0, "appkey");
	}

	/** Lets the agent's executor hand on its messages, sends the upload message, waits for marker. */
	private void uploadAndWaitFor(String marker) throws InterruptedException {
		CountDownLatch drained = new CountDownLatch(1);
		BackgroundExecutor.execute(drained::countDown);
		assertTrue(drained.await(10, TimeUnit.SECONDS));
		AgentThread.getHandler().sendEmptyMessage(7);
		waitFor("stats upload holding " + marker, () -> {
			// The agent's handler runs on its own looper, which waitFor does not idle, so each
			// poll runs it here.
			shadowOf(AgentThread.getHandler().getLooper()).idle();
			byte[] body = server.getLastStatsBody();
			return body != null && new String(body, StandardCharsets.UTF_8).contains(marker);
		});
	}

	@Test
	public void resumeAndPauseOfTheOfferWallReachTheStandInAsAPage() throws Exception {
		Robolectric.buildActivity(lifeOfferAppActivity.class).setup().pause();
		uploadAndWaitFor("activity.lifeOfferAppActivity");
	}

	/** Paused, the app idles: after two idle rounds the five-minute uploads stop. */
	@Test
	public void uploadsStopWhileTheAppIdlesInTheBackground() throws Exception {
		Robolectric.buildActivity(lifeOfferAppActivity.class).setup().pause();
		uploadAndWaitFor("activity.lifeOfferAppActivity");
		// Four 6-minute rounds, 24 minutes in all, span more than two idle rounds of the
		// five-minute period.
		for (int i = 0; i < 4; i++) {
			shadowOf(AgentThread.getHandler().getLooper()).idleFor(Duration.ofMinutes(6));
		}
		assertFalse(AgentThread.getHandler().hasMessages(5));
	}

	@Test
	public void anUncaughtExceptionReachesTheStandInAsAnError() throws Exception {
		// Nothing catches this exception, so it goes to the thread's uncaught-exception handler;
		// the upload must carry the marker.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash-marker-5");
		});
		crashing.start();
		crashing.join();
		uploadAndWaitFor("crash-marker-5");
	}
}
