package com.bratetra.other;

import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.activity.lifeOfferAppActivity$6;

/**
 * Posted to hide the menu of the activity that owns the given inner-class instance.
 */
public class OfferAppRefreshTask implements Runnable {
	/**
	 * Holds the enclosing activity through this$0 until run() executes.
	 */
	final lifeOfferAppActivity$6 owner;

	public OfferAppRefreshTask(lifeOfferAppActivity$6 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {

		lifeOfferAppActivity.hideMenuOf(owner.this$0);
	}

}
