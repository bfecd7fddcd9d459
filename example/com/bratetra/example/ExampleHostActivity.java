/*
 * Builds a sample host screen for the SDK. onCreate initializes DianJinPlatform with 1 and an app
 * key. It stacks an AdBanner above an OfferBanner in a vertical layout, registers offer-wall and
 * activation listeners that print what they receive, and shows the float view. The public methods
 * showOfferWall, showBalance and spend each forward one call to the platform and print the reply,
 * and onDestroy calls DianJinPlatform.destroy before the activity's own teardown.
 */
package com.bratetra.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bratetra.AdBanner;
import com.bratetra.DianJinPlatform;
import com.bratetra.OfferBanner;
import com.bratetra.listener.AppActivatedListener;
import com.bratetra.listener.OfferWallStateListener;
import com.bratetra.webservice.WebServiceListener;

/**
 * Example host: what an app that embeds the SDK does. Every SDK answer is printed.
 */
public class ExampleHostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DianJinPlatform.initialize(this, 1, "example-app-key");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new AdBanner(this));
		layout.addView(new OfferBanner(this));
		setContentView(layout);
		// The offer-wall and activation listeners are only registered here and print each callback
		// as it arrives.
		DianJinPlatform.setOfferWallStateListener(new OfferWallStateListener() {
			@Override
			public void onOfferWallState(int state) {
				System.out.println("offer wall state: " + state);
			}
		});
		DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {
			@Override
			public void onAppActivatedResponse(int code, Float money) {
				System.out.println("app activated: code " + code + ", money " + money);
			}
		});
		DianJinPlatform.showDianJinFloatView(this);
	}

	public void showOfferWall() {
		DianJinPlatform.showOfferWall(this, DianJinPlatform.Oriention.PORTRAIT, DianJinPlatform.OfferWallStyle.BLUE);
	}

	public void showBalance() {
		DianJinPlatform.getBalance(this, new WebServiceListener<Float>() {
			@Override
			public void onResponse(int code, Float balance) {
				System.out.println("getBalance: code " + code + ", balance " + balance);
			}
		});
	}

	public void spend(float amount) {
		// amount is captured by the anonymous listener, which Java allows because the parameter is
		// never reassigned (effectively final).
		DianJinPlatform.consume(this, amount, new WebServiceListener<Integer>() {
			@Override
			public void onResponse(int code, Integer action) {
				System.out.println("consume " + amount + ": code " + code + ", action " + action);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// destroy runs before super.onDestroy; the Robolectric run checks right after
		// host.destroy() that a service was stopped.
		DianJinPlatform.destroy();
		super.onDestroy();
	}
}
