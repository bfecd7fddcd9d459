/*
 * Adds a screen size array and a shorter MAC alias on top of the inherited DeviceUtils getters.
 */
package com.bratetra.other;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo extends DeviceUtils {

	/** {width, height} in pixels. */
	public static Integer[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Integer[] { dm.widthPixels, dm.heightPixels };
	}

	public static String getMac(Context context) {
		return getMacAddress(context);
	}
}
