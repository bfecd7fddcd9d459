package com.bratetra.other;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks that the host app holds the permissions the ad registration needs.
 */
public class PermissionChecker {

	private static final String[] PERMISSIONS = { "android.permission.INTERNET",
			"android.permission.READ_PHONE_STATE" };

	public static boolean checkPermissions(Context context) {
		for (String permission : PERMISSIONS) {
			// This stops at the first missing permission, so only that one is logged.
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				Logger.error("PermissionChecker", "missing permission " + permission);
				return false;
			}
		}
		return true;
	}
}
