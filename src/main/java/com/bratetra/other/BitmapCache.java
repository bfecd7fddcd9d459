package com.bratetra.other;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Memory cache of decoded bitmaps keyed by URL. Each access through scheduleClear() restarts a
 * timer that empties the cache after a minute without use.
 */
public class BitmapCache {
	private static final long CLEAR_DELAY = 60 * 1000L;
	private static BitmapCache instance;

	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * Bound to the main looper, so the clear task always runs on the main thread, whichever thread
	 * schedules it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Reading does not restart the timer; callers keep the cache alive through scheduleClear().
	 */
	public Bitmap get(String url) {
		synchronized (cache) {
			return cache.get(url);
		}
	}

	public void put(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		synchronized (cache) {
			cache.put(url, bitmap);
		}
	}

	public void scheduleClear() {
		// Removing first keeps at most one pending clear, so the minute counts from the latest
		// call.
		handler.removeCallbacks(clearTask);
		handler.postDelayed(clearTask, CLEAR_DELAY);
	}

	public void clear() {
		// Cancels any pending clear, which would otherwise run on an already empty cache.
		handler.removeCallbacks(clearTask);
		synchronized (cache) {
			cache.clear();
		}
	}
}
