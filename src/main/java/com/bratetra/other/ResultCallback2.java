package com.bratetra.other;

/**
 * Told when a load finishes, or finishes with an error description.
 */
public interface ResultCallback2 {
	void onFinished();

	void onFinishedWithResult(String result);
}
