/*
 * A task for WorkerThread: doInBackground computes a result, then onResult receives that result
 * together with the thread.
 */
package com.bratetra.other;

public interface TaskListener {
	Object doInBackground(Object... params);

	void onResult(Object result, WorkerThread task);
}
