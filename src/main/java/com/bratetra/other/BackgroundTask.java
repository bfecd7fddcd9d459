/*
 * Runs work items through TaskPool and delivers their results back on the thread that built the
 * object. submit wraps runInBackground in a Worker, names the returned WorkerThread with the task
 * id and records it in tasks. When the worker reports a result, onResult posts it to handler,
 * which calls onComplete and then drops the task from tasks. publish uses the same handler to hand
 * values to onExecute, and subclasses implement runInBackground and may override the three empty
 * hooks.
 */
package com.bratetra.other;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BackgroundTask {
	private final int MSG_RUN = 1;
	private final int MSG_CALLBACK = 2;
	private Handler handler;
	private ConcurrentLinkedQueue<WorkerThread> tasks = new ConcurrentLinkedQueue<WorkerThread>();

	public BackgroundTask() {
		// The no-argument Handler binds to the looper of the constructing thread, so onComplete
		// and onExecute run there, and that thread needs a looper.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == MSG_RUN) {
					Object[] parameters = (Object[]) msg.obj;
					onExecute(parameters);
				} else if (msg.what == MSG_CALLBACK) {
					Object[] parameters = (Object[]) msg.obj;
					Object result = parameters[0];
					WorkerThread task = (WorkerThread) parameters[1];
					String taskId = task.getName();
					onComplete(result, taskId);
					// Removal comes after onComplete, so inside onComplete a non-repeatable id
					// still counts as running and a new submit with it starts nothing.
					tasks.remove(task);
				}
				super.handleMessage(msg);
			}
		};
	}

	private class Worker extends SimpleListener {

		@Override
		public Object doInBackground(Object... params) {
			return runInBackground(params);
		}

		@Override
		public void onResult(Object result, WorkerThread task) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_CALLBACK;
			Object[] data = new Object[2];
			data[0] = result;
			data[1] = task;
			msg.obj = data;
			msg.sendToTarget();
		}
	}

	public void onStart() {
	}

	public abstract Object runInBackground(Object... params);

	public void onExecute(Object[] parameters) {
	}

	public void onComplete(Object result, String taskId) {
	}

	/**
	 * Linear scan by thread name; returns null when no recorded task has that id.
	 */
	private WorkerThread findTask(String id) {
		WorkerThread task = null;
		synchronized (tasks) {
			for (WorkerThread t : tasks) {
				if (t.getName() != null && t.getName().equals(id)) {
					task = t;
					break;
				}
			}
		}
		return task;
	}

	public final String submit(String taskId, boolean repeatable,
			Object... parameters) {
		onStart();
		Worker worker = new Worker();
		try {
			// A null id gets the worker's hash code as a string, so each such call gets its own
			// id.
			if (taskId == null) {
				taskId = String.valueOf(worker.hashCode());
			}
			// A non-repeatable id that is still recorded starts nothing, and the existing id is
			// returned as if the task had been submitted.
			if (!repeatable) {
				WorkerThread task = findTask(taskId);
				if (task == null) {
					task = TaskPool.getInstance().execute(worker, parameters);
					task.setName(taskId);
					tasks.add(task);
				}
			} else {
				WorkerThread task = TaskPool.getInstance().execute(worker,
						parameters);
				task.setName(taskId);
				tasks.add(task);
			}
		} catch (Exception e) {
			// Failures are only printed; the id is still returned even though no task may have
			// been recorded.
			e.printStackTrace();
		}
		return taskId;
	}

	public final String submitAnonymous() {
		return submit(null, true, new Object[0]);
	}

	// Hands the parameters to onExecute on the handler's thread.
	public final void publish(Object... parameters) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_RUN;
		msg.obj = parameters;
		msg.sendToTarget();
	}
}
