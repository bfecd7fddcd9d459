/*
 * Reports an error message through as many outputs as the level asks for, unless reporting is
 * switched off.
 */
package com.bratetra.other;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ErrorNotifier {
	public static boolean enabled = true;

	public static void show(Context context, String errorMsg, int level) {
		if (!enabled)
			return;

		if (level > 3)
			return;

		// Each step uses up one level: 1 only logs, 2 logs and shows a toast, and 3 also logs
		// again under the tag ending in a colon. A level of 0 or less shows nothing, and a level
		// above 3 returns early.
		if (level > 0) {
			logError(context, errorMsg);
			level -= 1;
		}

		if (level > 0) {
			showToast(context, errorMsg);
			level -= 1;
		}

		if (level > 0)
			logErrorWithTag(context, errorMsg);

	}

	private static void logError(Context context, String errorMsg) {
		Log.e("点动错误提示", errorMsg);
	}

	private static void showToast(Context context, String errorMsg) {
		Toast.makeText(context, "点动错误提示:" + errorMsg, Toast.LENGTH_LONG).show();
	}

	private static void logErrorWithTag(Context context, String errorMsg) {
		Log.e("点动错误提示:", errorMsg);
	}

}
