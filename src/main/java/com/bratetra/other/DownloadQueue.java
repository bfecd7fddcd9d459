/*
 * A download engine driven by a Service. It keeps every known task by URL, runs at most one at a
 * time on a single-thread executor, and queues the rest in FIFO order. The state of each task is
 * persisted through DownloadHelper so that it can be restored as paused and restarted later. A
 * running download stops when currentTask no longer refers to it, which is how pause and delete
 * work. Every change is announced by broadcast, using type 0 for progress, 1 for done, 3 for
 * paused, 4 for deleted, 5 for started or resumed, 6 for added and 99 for error or already
 * complete.
 */
package com.bratetra.other;

import android.app.Service;
import android.content.Intent;

import com.bratetra.appdownload.DownloadReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * lifeDownloadService的下载引擎：同一时间只下载一个任务，其余的排队等待；
 * 暂停后按已下载文件的长度用Range续传。结果通过DownloadReceiver.actionName广播通知
 */
public class DownloadQueue {
	private Service service;
	/** 所有已知任务（下载中、等待、暂停） */
	private Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private LinkedList<DownloadTask> waitingTasks = new LinkedList<DownloadTask>();
	/** 正在下载的任务，下载线程发现不是自己的任务时停止 */
	private DownloadTask currentTask;
	/**
	 * Having a single thread means downloads and queued file deletions run strictly one after
	 * another.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public DownloadQueue(Service service) {
		this.service = service;
		// 上次保存的任务先记为暂停，checkDownloads或resumeTask时继续
		List<DownloadHelper.DownloadEntry> entries = DownloadHelper.loadSavedDownloads(service);
		for (DownloadHelper.DownloadEntry entry : entries) {
			DownloadTask task = new DownloadTask(entry.url, entry.fileName);
			String progress = DownloadHelper.getSavedProgress(service, entry.url);
			try {
				// An unparsable or missing saved progress is ignored, leaving the progress at 0.
				task.progress = Float.parseFloat(progress);
			} catch (Exception e) {
			}
			tasks.put(entry.url, task);
		}
	}

	/**
	 * 继续保存为下载中或等待的任务
	 */
	public synchronized void checkDownloads() {
		for (DownloadTask task : tasks.values()) {
			String state = DownloadHelper.getSavedState(service, task.url);
			// Tasks saved as downloading or waiting are started again. A task that is already
			// running or already queued is skipped, so calling this twice adds no duplicates.
			if (("downloading".equals(state) || "waiting".equals(state)) && task != currentTask
					&& !waitingTasks.contains(task)) {
				startOrWait(task, 5);
			}
		}
	}

	public synchronized boolean hasTask(String url) {
		DownloadTask task = tasks.get(url);
		return task != null && (task == currentTask || waitingTasks.contains(task));
	}

	public synchronized void addTask(String url, String fileName) {
		DownloadTask task = tasks.get(url);
		if (task == null) {
			task = new DownloadTask(url, fileName);
			tasks.put(url, task);
		} else if (fileName != null) {
			// A repeated add keeps the existing task and its progress, and only updates the file
			// name if a new one is given.
			task.fileName = fileName;
		}
		startOrWait(task, 6);
	}

	public synchronized void resumeTask(String url) {
		DownloadTask task = tasks.get(url);
		if (task == null) {
			// An unknown URL gets a task with a null file name.
			task = new DownloadTask(url, null);
			tasks.put(url, task);
		}
		if (task != currentTask && !waitingTasks.contains(task)) {
			startOrWait(task, 5);
		}
	}

	public synchronized void pauseTaskByUrl(String url) {
		DownloadTask task = tasks.get(url);
		if (task == null) {
			return;
		}
		pause(task);
		// Only starts the next task when the paused task was the running one. Pausing a waiting
		// task leaves the current download running.
		if (currentTask == null) {
			startNext();
		}
	}

	public synchronized void pauseAll() {
		// Iterates over a copy because pause() removes entries from waitingTasks. Waiting tasks
		// are paused first, so pausing the current one afterwards has nothing to start next.
		for (DownloadTask task : new LinkedList<DownloadTask>(waitingTasks)) {
			pause(task);
		}
		if (currentTask != null) {
			pause(currentTask);
		}
	}

	public synchronized void deleteTaskByUrl(final String url) {
		final DownloadTask task = tasks.remove(url);
		// remove(null) is a no-op, so an unknown URL still clears its saved state and sends a
		// broadcast.
		waitingTasks.remove(task);
		DownloadHelper.clearSavedDownload(service, url);
		boolean wasCurrent = task != null && task == currentTask;
		if (wasCurrent) {
			currentTask = null;
		}
		// 在下载线程上删除文件，此时被删除任务的下载已经停止
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new File(DownloadHelper.getDownloadFilePath(service, url)).delete();
			}
		});
		Intent intent = newIntent(url, 4);
		service.sendBroadcast(intent);
		if (wasCurrent) {
			startNext();
		}
	}

	private void pause(DownloadTask task) {
		if (task == currentTask) {
			currentTask = null;
		} else if (!waitingTasks.remove(task)) {
			return;
		}
		String progress = String.valueOf(task.progress);
		DownloadHelper.savePaused(service, task.url, progress);
		Intent intent = newIntent(task.url, 3);
		intent.putExtra("progress_progress", progress);
		service.sendBroadcast(intent);
	}

	/**
	 * type 6 添加，5 继续；已有任务在下载时进入等待
	 */
	private void startOrWait(final DownloadTask task, int type) {
		boolean isWaiting = currentTask != null;
		if (isWaiting) {
			waitingTasks.add(task);
			// Persisted as waiting so that checkDownloads can queue it again after a restart.
			DownloadHelper.saveWaiting(service, task.url, task.fileName);
		} else {
			start(task);
		}
		Intent intent = newIntent(task.url, type);
		intent.putExtra("is_waiting", isWaiting);
		service.sendBroadcast(intent);
	}

	private void start(final DownloadTask task) {
		currentTask = task;
		// The state is saved before the job is queued, so a crash before the download begins still
		// restores the task as downloading.
		DownloadHelper.saveDownloading(service, task.url, task.fileName);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(task);
			}
		});
	}

	/**
	 * Called from within other synchronized methods. The monitor is reentrant, so this does not
	 * deadlock.
	 */
	private synchronized void startNext() {
		DownloadTask next = waitingTasks.poll();
		if (next != null) {
			start(next);
			Intent intent = newIntent(next.url, 5);
			intent.putExtra("is_waiting", false);
			service.sendBroadcast(intent);
		}
	}

	private synchronized boolean isCurrent(DownloadTask task) {
		return currentTask == task;
	}

	private Intent newIntent(String url, int type) {
		Intent intent = new Intent(DownloadReceiver.actionName);
		intent.putExtra("file_url", url);
		intent.putExtra("type", type);
		return intent;
	}

	/**
	 * 在下载线程上运行，从已有文件的长度续传
	 */
	private void download(DownloadTask task) {
		// The task may have been paused or deleted while this job waited in the executor.
		if (!isCurrent(task)) {
			return;
		}
		File file = new File(DownloadHelper.getDownloadFilePath(service, task.url));
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Resumes from the bytes already on disk. For example, an existing file of 1000 bytes
			// sends "Range: bytes=1000-".
			long start = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			// A 416 response means the range starts at or past the end of the file, which is taken
			// to mean the file is already complete. It is reported as type 99 with error_code 4.
			if (code == 416) {
				// 文件已经下载完整
				synchronized (this) {
					if (isCurrent(task)) {
						finished(task, file.length(), 99);
					}
				}
				return;
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// 200 means the server ignored the range, so the download restarts at 0 and the file
			// is overwritten instead of appended to.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			}
			long length = conn.getContentLength();
			// For example, with start 1000 and a content length of 4000, total is 5000. After 1500
			// more bytes, done is 2500, which is 50%. An unknown length (-1) disables progress
			// reporting.
			long total = length < 0 ? -1 : start + length;
			in = conn.getInputStream();
			out = new FileOutputStream(file, start > 0);
			byte[] buffer = new byte[8192];
			long done = start;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Checked before each write, so the chunk read after a pause or delete is
				// discarded.
				if (!isCurrent(task)) {
					return;
				}
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					int percent = (int) (done * 100 / total);
					task.progress = done * 100f / total;
					// Broadcasts only when the whole percent changes, giving at most about 100
					// broadcasts. 100% is left to the completion broadcast.
					if (percent != lastPercent && percent < 100) {
						lastPercent = percent;
						Intent intent = newIntent(task.url, 0);
						intent.putExtra("progress_progress", String.valueOf(task.progress));
						service.sendBroadcast(intent);
					}
				}
			}
			// Closed before finished() runs, so the file is complete on disk when completion is
			// announced.
			out.close();
			out = null;
			synchronized (this) {
				if (isCurrent(task)) {
					finished(task, done, 1);
				}
			}
		} catch (Exception e) {
			Logger.e("DownloadQueue", "download failed: " + e);
			synchronized (this) {
				if (isCurrent(task)) {
					String msg = String.valueOf(e.getMessage());
					Intent intent = newIntent(task.url, 99);
					// An out-of-space message gives error_code 1, and anything else gives 3.
					// String.valueOf makes a null message the text "null", so contains() cannot
					// throw.
					intent.putExtra("error_code", msg.contains("ENOSPC") || msg.contains("No space") ? 1 : 3);
					service.sendBroadcast(intent);
					// 出错后记为暂停，可以再继续
					pause(task);
					startNext();
				}
			}
		} finally {
			DianJinAgent.closeQuietly(out);
			DianJinAgent.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * type 1 下载完成，99 (error_code 4) 文件已完整
	 */
	private void finished(DownloadTask task, long fileSize, int type) {
		currentTask = null;
		// Dropping the task from the map makes hasTask false, and a later addTask starts a fresh
		// task.
		tasks.remove(task.url);
		task.progress = 100;
		DownloadHelper.clearSavedDownload(service, task.url);
		Intent intent = newIntent(task.url, type);
		if (type == 1) {
			intent.putExtra("file_size", fileSize);
		} else {
			intent.putExtra("error_code", 4);
		}
		service.sendBroadcast(intent);
		startNext();
	}
}
