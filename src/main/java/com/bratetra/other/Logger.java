/*
 * Thin static wrappers over android.util.Log. Each passes msg through String.valueOf, so a null
 * message is logged as the text null. The one-argument forms use TAG. Several methods share a
 * level: d and debug log at debug; e, error and logError at error; w and warn at warning; log at
 * verbose; info at info.
 */
package com.bratetra.other;

import android.util.Log;

/**
 * Static log helpers over android.util.Log; calls without a tag use "DianJin".
 */
public class Logger {
	private static final String TAG = "DianJin";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
