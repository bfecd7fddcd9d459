/*
 * Runs submitted tasks one at a time, in submission order, on one background thread created at
 * class load.
 */
package com.bratetra.other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行线程辅助类。该执行器只包含单条线程。
 */
public class BackgroundExecutor {
	private static ExecutorService executor = Executors
			.newSingleThreadExecutor();

	public static void execute(Runnable runner) {
		executor.execute(runner);
	}
}
