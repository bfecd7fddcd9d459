package com.bratetra.other;

/**
 * Called on the worker thread itself, not on the thread that started the task.
 */
public interface ResultCallback {
	/**
	 * code 0: the task finished and the thread is idle; 11: the thread is exiting.
	 */
	void onResult(WorkerThread thread, int code);
}
