package com.bratetra.other;

/**
 * Told when a full-screen view is presented and when it is dismissed.
 */
public interface OperationCallback {

	void onPresent();
	void onDismiss();

}
