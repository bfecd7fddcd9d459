/*
 * Callback for the start, success and failure of a load, each reported without data.
 */
package com.bratetra.other;

public interface LoadCallback {

	void onStart();

	void onSuccess();

	void onFailure();
}
