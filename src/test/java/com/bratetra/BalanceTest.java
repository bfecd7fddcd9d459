/*
 * Checks DianJinPlatform's balance and consume calls against the test server's single balance,
 * each through a Heard listener that waitFor polls until a code arrives. Heard is also the
 * listener type of the other service tests. consume changes the shared balance, so the consume
 * test restores it in finally.
 */
package com.bratetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bratetra.support.StandInTest;
import com.bratetra.webservice.WebServiceListener;

import org.junit.Test;

/** getBalance (act 2005) and consume (act 2006) against the stand-in's one balance. */
public class BalanceTest extends StandInTest {

	/** Records the listener's code and value. */
	static class Heard<T> extends WebServiceListener<T> {
		/**
		 * Boxed so that null means no reply yet; every wait polls for it to turn non-null.
		 */
		Integer code;
		T value;

		@Override
		public void onResponse(int code, T value) {
			this.code = code;
			this.value = value;
		}
	}

	private Heard<Float> balance() {
		Heard<Float> heard = new Heard<Float>();
		DianJinPlatform.getBalance(app, heard);
		waitFor("balance", () -> heard.code != null);
		return heard;
	}

	private Heard<Integer> consume(float amount) {
		Heard<Integer> heard = new Heard<Integer>();
		DianJinPlatform.consume(app, amount, heard);
		waitFor("consume", () -> heard.code != null);
		return heard;
	}

	@Test
	public void getBalanceHearsTheStandInBalance() {
		Heard<Float> heard = balance();
		assertEquals(0, (int) heard.code);
		assertEquals(100f, heard.value, 0f);
	}

	@Test
	public void consumeTakesTheAmountOffAndRefusesMoreThanTheBalance() {
		float before = balance().value;
		try {
			// One more than the balance is refused with the not-enough code and leaves the balance
			// as it was.
			Heard<Integer> refused = consume(before + 1);
			assertEquals(DianJinPlatform.DIANJIN_ERROR_BALANCE_NO_ENOUGH, (int) refused.code);
			assertEquals(before, balance().value, 0f);

			// A smaller amount answers 0, and the balance drops by exactly 2.5.
			Heard<Integer> taken = consume(2.5f);
			assertEquals(0, (int) taken.code);
			assertEquals(10000, (int) taken.value);
			assertEquals(before - 2.5f, balance().value, 0f);
		} finally {
			server.setBalance(before);
		}
	}

	@Test
	public void withoutNetworkBothListenersHearMinusOne() {
		// Clearing the active network makes both calls answer -1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(-1, (int) balance().code);
		assertEquals(-1, (int) consume(1f).code);
	}
}
