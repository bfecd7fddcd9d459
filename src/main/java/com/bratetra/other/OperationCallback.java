package com.bratetra.other;

/**
 * Outcome callback for an operation with no result payload.
 */
public interface OperationCallback {

	void onSuccess();
	void onFailure();

}
