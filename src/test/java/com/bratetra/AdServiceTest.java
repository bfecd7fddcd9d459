/*
 * Runs the ad-service request tasks and AppListDataHandler paging against the test server. Each
 * call gets a listener of BalanceTest's Heard type, and waitFor polls that listener until its code
 * is set. Tasks go through SessionRequestHelper.runOrQueue, and on that path the last test sees a
 * stale session id replaced and the request still answered. AppListDataHandler keeps static paging
 * positions for each list type, so forgetPaging resets them by reflection before every test.
 */
package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratetra.BalanceTest.Heard;
import com.bratetra.other.ActivationTask;
import com.bratetra.other.AdRewardTask;
import com.bratetra.other.AppBean;
import com.bratetra.other.AppConfig;
import com.bratetra.other.AppDetailTask;
import com.bratetra.other.AppListDataHandler;
import com.bratetra.other.AppListResponse;
import com.bratetra.other.BaseTask;
import com.bratetra.other.CheckRequestTask;
import com.bratetra.other.MoreRewardBean;
import com.bratetra.other.MoreRewardResponse;
import com.bratetra.other.OfferAppAdapter;
import com.bratetra.other.SessionRequestHelper;
import com.bratetra.other.SignRequestTask;
import com.bratetra.support.StandInTest;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** The ad-service tasks (acts 2002, 2021, 2003/2004, 1) and the session (2 -> 2001 -> resent). */
public class AdServiceTest extends StandInTest {

	/** Paging positions are static: start each test with none requested yet. */
	@Before
	public void forgetPaging() throws Exception {
		// Each of the three static fields, one per list type 0 to 2, is set back to -1.
		// getDeclaredField with setAccessible reaches them whatever their access.
		for (String name : new String[] {"lastIndexType0", "lastIndexType1", "lastIndexType2"}) {
			Field f = AppListDataHandler.class.getDeclaredField(name);
			f.setAccessible(true);
			// setInt on a static field takes null as the instance.
			f.setInt(null, -1);
		}
	}

	/**
	 * Builds the task around a fresh Heard and hands it to SessionRequestHelper.runOrQueue. It
	 * then blocks in waitFor, labelled by what, until the listener has a code. The code may be 0
	 * or an error, so callers check it themselves.
	 */
	private static <T> Heard<T> run(String what, Function<Heard<T>, BaseTask<T>> task) {
		Heard<T> heard = new Heard<T>();
		SessionRequestHelper.runOrQueue(task.apply(heard));
		waitFor(what, () -> heard.code != null);
		return heard;
	}

	/**
	 * The same wait as run, for a page of list type `type` starting at index `start` with `size`
	 * apps asked for.
	 */
	private static Heard<AppListResponse> load(int start, int size, int type) {
		Heard<AppListResponse> heard = new Heard<AppListResponse>();
		AppListDataHandler.loadAppList(start, size, type, heard);
		waitFor("list " + type + "/" + start, () -> heard.code != null);
		return heard;
	}

	private static List<String> names(AppListResponse response) {
		List<String> names = new ArrayList<String>();
		for (AppBean app : response.getApps()) {
			names.add(app.getName());
		}
		return names;
	}

	@Test
	public void loadAppListPagesTheOffersOfEachType() {
		// Type 1 holds two offers on the server. A page of one from index 0 gives Notes with the
		// total count 2, and one from index 1 gives Weather. Type 2 holds only Puzzle, so a page
		// of ten returns one row.
		AppListResponse first = load(0, 1, 1).value;
		assertEquals(2, first.getCount());
		assertEquals(List.of("Notes"), names(first));
		assertEquals(List.of("Weather"), names(load(1, 1, 1).value));
		assertEquals(List.of("Puzzle"), names(load(0, 10, 2).value));
	}

	@Test
	public void refreshesOfBothTabsAreEachAnsweredAndAReplyWithoutAListHasNoApps() throws Exception {
		// Both refreshes are issued before either is awaited, so each must be answered while the
		// other is still in flight.
		Heard<AppListResponse> one = new Heard<AppListResponse>();
		Heard<AppListResponse> two = new Heard<AppListResponse>();
		AppListDataHandler.refreshAppList(10, 1, one);
		AppListDataHandler.refreshAppList(10, 2, two);
		waitFor("both refreshes", () -> one.code != null && two.code != null);
		assertEquals(List.of("Puzzle"), names(two.value));

		// A reply with code 0 and no apps key still parses to an empty, non-null app list.
		AppListResponse empty = new AppListResponse();
		empty.parseResponse("{\"code\":0,\"count\":0}".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, empty.getErrorCode());
		assertEquals(0, empty.getApps().size());
	}

	@Test
	public void installedAppCheckSendsTheAppsAsAJsonList() {
		// Robolectric's package manager is given one installed package, and the check task must
		// put its name in the list the server records.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		shadowOf(app.getPackageManager()).installPackage(notes);
		run("check", (Heard<Void> h) -> new CheckRequestTask(h));
		assertTrue(((List<?>) server.getLastAppList()).contains("com.example.notes"));
	}

	@Test
	public void aFailedPageCanBeAskedAgainAndARepeatSharesTheReply() {
		// The real network info is kept so it can be restored after the offline load.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the load answers -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, (int) load(0, 1, 1).code);

		shadowOf(cm).setActiveNetworkInfo(network);
		// repeat is not awaited. A second load of the same page, issued while it is pending, must
		// be answered with the very same response object, which assertSame checks.
		Heard<AppListResponse> repeat = new Heard<AppListResponse>();
		AppListDataHandler.loadAppList(0, 1, 1, repeat);
		Heard<AppListResponse> again = load(0, 1, 1);
		assertEquals(0, (int) again.code);
		assertSame(again.value, repeat.value);
	}

	@Test
	public void detailTaskGivesTheAppWithScreenshotsAndMoreRewards() {
		// The pair 101/201 is the server's Notes offer, answered with two screenshot URLs and two
		// reward items.
		Heard<AppBean> heard = run("detail", h -> new AppDetailTask(101, 201, h));
		assertEquals(0, (int) heard.code);
		assertEquals("Notes", heard.value.getName());
		assertEquals(2, heard.value.getScreenshotsUrl().size());
		assertEquals(2, heard.value.getMoreRewardBean().rewardItems.size());
	}

	@Test
	public void rewardReportSendsTheSignThenTheTaskRequest() {
		// The sign and activation tasks run with the static OfferAppAdapter.lastDownloadAppId set,
		// so it is set first and put back to -1 in finally for later tests.
		OfferAppAdapter.lastDownloadAppId = 101;
		try {
			// The sign request goes first, then the activation task, and both must answer 0.
			assertEquals(0, (int) run("sign", (Heard<Integer> h) -> new SignRequestTask(h)).code);
			assertEquals(0, (int) run("task", (Heard<Integer> h) -> new ActivationTask(h)).code);
		} finally {
			OfferAppAdapter.lastDownloadAppId = -1;
		}
	}

	@Test
	public void moreRewardsListsTheStepsOfTheOffer() {
		Heard<MoreRewardResponse> heard = run("more rewards", h -> new AdRewardTask(201, "com.example.notes", h));
		assertEquals(0, (int) heard.code);
		MoreRewardBean rewards = heard.value.getData();
		assertEquals("完成以下任务可获得更多奖励", rewards.description);
		assertEquals("注册账号", rewards.rewardItems.get(0).title);
		assertEquals(2, rewards.rewardItems.size());
		// The Weather offer, 202, has no extra rewards: its reply parses with null data, not an
		// empty bean.
		assertNull(run("no more rewards", (Heard<MoreRewardResponse> h) -> new AdRewardTask(202, "com.example.weather", h)).value.getData());
	}

	@Test
	public void aStaleSessionIsRenewedAndTheRequestResent() {
		// ISO_8859_1 turns each of these ASCII chars into one byte.
		byte[] stale = "stale-session".getBytes(StandardCharsets.ISO_8859_1);
		AppConfig.getInstance().sessionId = stale;
		// With the stale id in place the listener must still hear 0 and Weather, and afterwards
		// the stored session id must differ from the stale bytes.
		Heard<AppBean> heard = run("detail", h -> new AppDetailTask(102, 202, h));
		assertEquals(0, (int) heard.code);
		assertEquals("Weather", heard.value.getName());
		assertFalse(Arrays.equals(stale, AppConfig.getInstance().sessionId));
	}
}
