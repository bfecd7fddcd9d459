package com.bratetra.other;

/**
 * Told when a page load finishes, or fails with an error description.
 */
public interface PageLoadListener {
	void onFinished();

	void onFailed(String error);
}
