package com.bratetra.other;

/**
 * A pooled thread: waits for a task, runs it, reports the result to the task and then reports
 * itself idle (code 0) to the pool; code 11 when it exits.
 */
public class WorkerThread extends Thread {
	private final ResultCallback callback;
	private TaskListener task;
	private Object[] params;
	/**
	 * 1 from startTask until the task's results are delivered, then 0.
	 */
	private volatile int workState = 0;
	private volatile long lastRunTime = System.currentTimeMillis();
	private boolean cancelled = false;

	public WorkerThread(ResultCallback callback) {
		this.callback = callback;
	}

	public synchronized void startTask(TaskListener task, Object... params) {
		this.task = task;
		this.params = params;
		this.workState = 1;
		notifyAll();
	}

	public synchronized TaskListener getTask() {
		return task;
	}

	public int getWorkState() {
		return workState;
	}

	public long getLastRunTime() {
		return lastRunTime;
	}

	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			TaskListener current;
			Object[] currentParams;
			synchronized (this) {
				// Waits in a loop so a spurious wakeup keeps the thread waiting; an interrupt
				// counts as a cancel.
				while (task == null && !cancelled) {
					try {
						wait();
					} catch (InterruptedException e) {
						cancelled = true;
					}
				}
				// Cancelled with no task means the thread ends; a task set before cancel() still
				// runs first.
				if (task == null) {
					break;
				}
				current = task;
				currentParams = params;
			}
			Object result = null;
			try {
				result = current.doInBackground(currentParams);
			} catch (Throwable t) {
				// e.g. the native library is missing: the task still gets a (null) result
				Logger.error("WorkerThread", "task failed: " + t);
				t.printStackTrace();
			}
			// Runs outside the lock, so a slow onResult does not block cancel() or getTask().
			current.onResult(result, this);
			lastRunTime = System.currentTimeMillis();
			synchronized (this) {
				// Cleared before idle is reported, so the pool can hand out a new task right after
				// onResult(this, 0).
				task = null;
				params = null;
				workState = 0;
			}
			callback.onResult(this, 0);
		}
		callback.onResult(this, 11);
	}
}
