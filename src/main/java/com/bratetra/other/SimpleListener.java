/*
 * Supplies an empty onResult so subclasses of this TaskListener need only override doInBackground.
 */
package com.bratetra.other;

public abstract class SimpleListener implements TaskListener {
	@Override
	public void onResult(Object result, WorkerThread task) {
	}
}
