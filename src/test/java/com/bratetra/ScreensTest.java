/*
 * Opens the offer wall and, from it, the detail screen, the more-rewards dialog, the shop and the
 * download manager, checking that each shows the server's data and has its backgrounds. openWall
 * waits for the Notes row, and tapRowButton taps a button in the first row's bar. openFromMenu
 * opens the side menu and starts the screen a menu row asks for. Failures come from pointing the
 * http.proxyPort property at a port nothing listens on, then restoring it so the error view's
 * retry succeeds. The shop tests use a WebView shadow that records postUrl.
 */
package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.activity.lifeDetailActivity;
import com.bratetra.activity.lifeDownloadManagerActivity;
import com.bratetra.activity.lifeMarketActivity;
import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.other.AdDialog;
import com.bratetra.other.AppConfig;
import com.bratetra.support.StandInTest;
import com.bratetra.ui.widget.ShowMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The detail, shop and download-manager screens and the more-rewards dialog, opened from the wall. */
public class ScreensTest extends StandInTest {

	@Test
	public void detailButtonOpensDetailWithStandInData() {
		lifeOfferAppActivity wall = openWall();
		tapRowButton(wall, "软件详情");
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(lifeDetailActivity.class.getName(), intent.getComponent().getClassName());
		View root = Robolectric.buildActivity(lifeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
		// The description arrives with the detail request, so the wait polls for it before the
		// name, reward and gallery are read.
		waitFor("detail description", () -> shownText(root, "A small note") != null);
		assertNotNull(shownText(root, "Notes"));
		assertNotNull(shownText(root, "注册账号5个金币"));
		Gallery gallery = (Gallery) find(root, v -> v instanceof Gallery);
		// The detail reply carries two screenshots, so the gallery adapter holds two items.
		assertEquals(2, gallery.getAdapter().getCount());
		assertNotNull(((Button) shownText(root, "返回")).getBackground());
	}

	@Test
	public void moreRewardButtonShowsStandInRewards() {
		lifeOfferAppActivity wall = openWall();
		tapRowButton(wall, "更多奖励");
		AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		// The dialog's list fills after its request, with one row for each of the two reward
		// items.
		waitFor("reward rows", () -> ((ListView) find(root, v -> v instanceof ListView)).getChildCount() == 2);
		// The header joins the app name and the description with a newline.
		assertNotNull(shownText(root, "Notes\n完成以下任务可获得更多奖励"));
		assertNotNull(shownText(root, "注册账号5个金币"));
		assertNotNull(shownText(root, "连续使用3天8个金币"));
		assertNotNull(find(root, v -> v instanceof ListView).getBackground());
	}

	@Test
	public void failedDetailAndRewardRequestsRetryFromTheErrorView() throws IOException {
		lifeOfferAppActivity wall = openWall();
		tapRowButton(wall, "软件详情");
		Intent intent = shadowOf(wall).getNextStartedActivity();
		// The current proxy port is saved to restore; the dead port makes the detail request fail.
		String proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(deadPort()));
		View detail = Robolectric.buildActivity(lifeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
		waitFor("detail error", () -> shownText(detail, "网络不给力") != null);
		System.setProperty("http.proxyPort", proxyPort);
		((View) shownText(detail, "网络不给力").getParent()).performClick();
		waitFor("detail description", () -> shownText(detail, "A small note") != null);

		// The same failure and retry, for the dialog's request.
		System.setProperty("http.proxyPort", String.valueOf(deadPort()));
		tapRowButton(wall, "更多奖励");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitFor("reward error", () -> shownText(dialog, "网络不给力") != null);
		System.setProperty("http.proxyPort", proxyPort);
		((View) shownText(dialog, "网络不给力").getParent()).performClick();
		waitFor("reward rows", () -> shownText(dialog, "注册账号5个金币") != null);
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void shopItemPostsSessionToShop() {
		lifeOfferAppActivity wall = openWall();
		Activity shop = openFromMenu(wall, "点金商城", lifeMarketActivity.class);
		View root = shop.getWindow().getDecorView();
		PostRecordingWebView web = (PostRecordingWebView) shadowOf((WebView) find(root, v -> v instanceof WebView));
		// The shop page is posted to this URL with the session id and token as the form body.
		assertEquals("http://mall.example/index.php/sdk_web/index/index/", web.postedUrl);
		// The session id bytes are turned back into a string with the default charset to build the
		// expected body.
		assertEquals("id=" + new String(AppConfig.getInstance().sessionId) + "&token="
				+ AppConfig.getInstance().token, new String(web.postedData));
		assertNotNull(shownText(root, "点金商城"));
		assertNotNull(((Button) shownText(root, "关闭")).getBackground());
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void expiredShopSessionPostsAgain() {
		Activity shop = openFromMenu(openWall(), "点金商城", lifeMarketActivity.class);
		WebView webView = (WebView) find(shop.getWindow().getDecorView(), v -> v instanceof WebView);
		PostRecordingWebView web = (PostRecordingWebView) shadowOf(webView);
		// Cleared so that the wait below sees only the post caused by the link.
		web.postedUrl = null;
		// Following this shop link must post the index page with the session again.
		web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://mall.example/index.php/sdk_web/a/action=1");
		waitFor("second post", () -> web.postedUrl != null);
		assertEquals("http://mall.example/index.php/sdk_web/index/index/", web.postedUrl);
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void shopToolbarTakesThePaddingItsNinePatchMarks() {
		Activity shop = openFromMenu(openWall(), "点金商城", lifeMarketActivity.class);
		View toolbar = shop.findViewById(10116);
		// dianjin_market_bg.9.png: 32 x 32 inside its guides, which mark pixels 4 to 27 each way.
		assertEquals(List.of(4, 4, 4, 4), List.of(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
				toolbar.getPaddingRight(), toolbar.getPaddingBottom()));
	}

	@Test
	public void downloadItemOpensDownloadManager() {
		lifeOfferAppActivity wall = openWall();
		Activity manager = openFromMenu(wall, "下载管理", lifeDownloadManagerActivity.class);
		View root = manager.getWindow().getDecorView();
		// A fresh download manager shows both group headers with a count of 0.
		assertNotNull(shownText(root, "下载中(0)"));
		assertNotNull(shownText(root, "已下载(0)"));
		assertNotNull(((Button) shownText(root, "编辑")).getBackground());
	}

	private lifeOfferAppActivity openWall() {
		// Robolectric only records the started intent, so the activity is built from it; the wait
		// ensures the rows have loaded.
		DianJinPlatform.showOfferWall(app, DianJinPlatform.Oriention.PORTRAIT);
		Intent intent = shadowOf(app).getNextStartedActivity();
		lifeOfferAppActivity wall = Robolectric.buildActivity(lifeOfferAppActivity.class, intent).setup().get();
		waitFor("offer list", () -> shownText(wall.getWindow().getDecorView(), "Notes") != null);
		return wall;
	}

	/** Taps the first row unless it is expanded, then the button with this text in the row's expanded bar. */
	private static void tapRowButton(lifeOfferAppActivity wall, String text) {
		View root = wall.getWindow().getDecorView();
		if (shownText(root, text) == null) {
			find(root, v -> v.getId() == 10102 && v.isShown()).performClick();
		}
		waitFor("expanded row", () -> shownText(root, text) != null);
		shownText(root, text).performClick();
		// Idling runs what the tap posted, such as a started activity or a shown dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the side menu with its button, taps the row with this label, starts what it asked for. */
	private static <T extends Activity> T openFromMenu(lifeOfferAppActivity wall, String label, Class<T> screen) {
		View root = wall.getWindow().getDecorView();
		// The first Button inside ShowMenuLayout opens the menu, and one second of looper time
		// lets it open before its rows are searched.
		find(find(root, v -> v instanceof ShowMenuLayout), v -> v instanceof Button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only a shown label matches, and its parent row takes the click.
		View row = (View) find(root, v -> v instanceof TextView && v.isShown() && label.equals(((TextView) v).getText().toString())).getParent();
		row.performClick();
		// The wall starts the screen, so its intent is read from the wall's shadow, not the
		// application's.
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int deadPort() throws IOException {
		// Binding to port 0 takes a free port. Closing the socket leaves nothing listening on it,
		// so connections there fail.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static View shownText(View root, String text) {
		// A prefix match on shown views only, so "Notes" also matches a text that begins
		// "Notes\n".
		return find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text));
	}

	/**
	 * Gathers the whole tree first, each parent before its children, and returns the first match
	 * in that order, or null.
	 */
	private static View find(View root, Predicate<View> p) {
		List<View> all = new ArrayList<View>();
		collect(root, all);
		for (View v : all) {
			if (p.test(v)) return v;
		}
		return null;
	}

	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Robolectric's WebView records loadUrl only; this also keeps what postUrl was given. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * The last URL and body given to postUrl. The URL is null until a post happens, which
		 * expiredShopSessionPostsAgain relies on after clearing it.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}
}
