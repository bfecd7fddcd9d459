package com.bratetra.other;

import android.content.Context;
import android.text.format.Formatter;

/**
 * dp to px conversion (three names are used by callers) and size text.
 */
public class DensityUtils {

	public static int dip2px(Context context, float dp) {
		// +0.5 rounds to nearest for positive dp. For example, 10dp at density 1.5 gives 15.
		// Negative results are truncated toward zero.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int toPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
}
