package com.bratetra.other;

import com.bratetra.activity.lifeOfferAppActivity;

/**
 * Posted to hide the menu of the given activity.
 */
public class HideMenuTask implements Runnable {
	/**
	 * Holds the activity until run() executes.
	 */
	final lifeOfferAppActivity owner;

	public HideMenuTask(lifeOfferAppActivity owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {

		// Only forwards owner to the static hideMenuOf, so the activity stays reachable until the
		// posted task runs.
		lifeOfferAppActivity.hideMenuOf(owner);
	}

}
