/*
 * Runs tasks on a reusable set of worker threads shared through one instance. execute gives a task
 * to an idle worker or starts a new one. Each worker reports back through TaskFinishListener,
 * after which the pool drops a thread that reports code 11 and trims idle threads.
 */
package com.bratetra.other;

import java.util.LinkedList;

public class TaskPool {
	private static TaskPool instance;
	private LinkedList<WorkerThread> threads;
	private int maxPoolSize = 3;
	private int idleTimeoutMs = 3 * 1000;
	private TaskFinishListener callback = new TaskFinishListener();

	private TaskPool() {
		threads = new LinkedList<WorkerThread>();
	}

	public static synchronized TaskPool getInstance() {
		if (instance == null) {
			instance = new TaskPool();
		}
		return instance;
	}
	
	public synchronized WorkerThread execute(TaskListener task, Object... params) {
		if (task == null) {
			throw new IllegalArgumentException("任务不能为null");
		}
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// A worker counts as idle when it holds no task and its work state is 0. A new worker gets
		// its task before start is called.
		WorkerThread thread = findIdleThread();
		if (thread == null) {
			thread = new WorkerThread(callback);
			threads.add(thread);
			thread.startTask(task, params);
			thread.start();
		} else {
			thread.startTask(task, params);
		}
		return thread;
	}

	private WorkerThread findIdleThread() {
		for (WorkerThread thread : threads) {
			if (thread.getTask() == null && thread.getWorkState() == 0) {
				return thread;
			}
		}
		return null;
	}

	private void onTaskFinished(WorkerThread thread, int code) {
		// the pool monitor that execute holds, so the thread list is changed under one lock
		synchronized (this) {
			if (code == 11) {
				threads.remove(thread);
			}

			// 线程数超过上限时，回收空闲超时的线程
			if (threads.size() > maxPoolSize) {
				for (int i = threads.size() - 1; i > 0; i--) {
					WorkerThread t = threads.get(i);
					if (t.getWorkState() == 0 && isIdleTimedOut(t)) {
						t.cancel();
						threads.remove(t);
					}
					if (threads.size() < maxPoolSize)
						return;
				}
			}
		}
	}

	private boolean isIdleTimedOut(WorkerThread thread) {
		long idle = System.currentTimeMillis() - thread.getLastRunTime();
		if (idle > idleTimeoutMs) {
			return true;
		} else {
			return false;
		}
	}

	private class TaskFinishListener implements ResultCallback {

		@Override
		public void onResult(WorkerThread thread, int code) {
			onTaskFinished(thread, code);
		}

	}

}
