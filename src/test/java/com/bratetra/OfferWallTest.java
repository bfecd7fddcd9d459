/*
 * Opens lifeOfferAppActivity through showOfferWall with the blue style and walks through it. Both
 * tabs must list their offers, and a tap on the second title must fill the second page. The menu
 * button opens the side menu, the first back closes it and the second back finishes the activity.
 * The state listener must hear 1 once the wall opens and 0 after it is destroyed, with System.err
 * captured while the wall loads.
 */
package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.other.AppBean;
import com.bratetra.other.ViewPagerAdapter;
import com.bratetra.support.StandInTest;
import com.bratetra.ui.widget.ShowMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class OfferWallTest extends StandInTest {

	@Test
	public void wallListsBothTabsAndTheMenuOpensAndClosesWithBack() {
		List<Integer> states = new ArrayList<Integer>();
		DianJinPlatform.setOfferWallStateListener(states::add);
		// The asset loaders report a missing image only as a printed FileNotFoundException.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Kept so it can be restored in finally, and System.err is not left redirected if the load
		// fails.
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		ActivityController<lifeOfferAppActivity> controller;
		ListView apps;
		try {
			DianJinPlatform.showOfferWall(app, DianJinPlatform.Oriention.PORTRAIT, DianJinPlatform.OfferWallStyle.BLUE);
			Intent intent = shadowOf(app).getNextStartedActivity();
			controller = Robolectric.buildActivity(lifeOfferAppActivity.class, intent).setup();
			apps = find(controller.get().getWindow().getDecorView(), ListView.class);
			// Waits for the adapter's two offers and for at least two row views, so the rows have
			// been laid out.
			waitFor("app rows", () -> names(apps).size() == 2 && apps.getChildCount() >= 2);
		} finally {
			System.setErr(stderr);
		}
		assertFalse(err.toString(), err.toString().contains("FileNotFoundException"));
		lifeOfferAppActivity wall = controller.get();
		// Opening the wall has reported state 1 exactly once.
		assertEquals(List.of(1), states);

		ViewPager pager = find(wall.getWindow().getDecorView(), ViewPager.class);
		ViewPagerAdapter tabs = (ViewPagerAdapter) pager.getAdapter();
		assertEquals("应用", tabs.getTitles().get(0));
		assertEquals("游戏", tabs.getTitles().get(1));
		assertEquals(List.of("Notes", "Weather"), names(apps));
		// The wait needs the pager's second child to exist and its list to hold one offer before
		// that list is read.
		wall.onItemClick(1, "游戏"); // what the title indicator calls on a tap
		waitFor("game offers", () -> pager.getChildCount() == 2 && names(find(pager.getChildAt(1), ListView.class)).size() == 1);
		assertEquals(List.of("Puzzle"), names(find(pager.getChildAt(1), ListView.class)));

		((ViewGroup) find(wall.getWindow().getDecorView(), ShowMenuLayout.class)).getChildAt(0).performClick();
		waitFor("menu open", () -> lifeOfferAppActivity.isMenuShown(wall));
		// The first back only closes the open menu; the activity must not finish.
		wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the close is posted 50 ms after the slide
		assertFalse(lifeOfferAppActivity.isMenuShown(wall));
		assertFalse(wall.isFinishing());
		// With the menu closed, back finishes the wall.
		wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(wall.isFinishing());

		// Destroying the wall adds state 0 after the 1.
		controller.pause().stop().destroy();
		assertEquals(List.of(1, 0), states);
	}

	private static List<String> names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		// Collects only AppBean items, and returns an empty list while no adapter is set.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof AppBean) names.add(((AppBean) adapter.getItem(i)).getName());
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first search that returns the first view of the type, the root included, or null.
		if (type.isInstance(root)) return (T) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
