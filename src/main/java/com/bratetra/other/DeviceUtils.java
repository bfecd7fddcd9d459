/*
 * Static getters that read device, telephony, network and package facts from Android system
 * services, /proc and the default Locale. Most getters catch any exception and turn a null result
 * into "" or 0, so callers can use the result without checks. The exceptions are getBuildId,
 * getOsSdkVersion, getCountry, getLanguage, getDisplay and getMemoryInfo, which return the value
 * as read. getDeviceId and getDeviceKey build on getImei and getAndroidId.
 */
package com.bratetra.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * Device and app facts; each getter returns "" (or 0) when the value can't be read.
 */
public class DeviceUtils {

	/**
	 * Flag 0 requests only the basic package fields, which is enough for the version name and
	 * code.
	 */
	private static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String getVersionName(Context context) {
		try {
			String name = getPackageInfo(context).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getAppName(Context context) {
		try {
			// String.valueOf turns a null label into the text "null" rather than throwing.
			return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getBuildId() {
		return Build.ID;
	}

	public static String getOsSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	/** "width*height" in pixels. */
	public static String getScreenResolution(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			// Fills the metrics from the default display of the window manager. Any failure, such
			// as a missing service, gives "".
			getDisplay(context).getMetrics(dm);
			return dm.widthPixels + "*" + dm.heightPixels;
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getCarrier(Context context) {
		try {
			// Returns the registered network operator name, which is empty when there is no SIM or
			// no network.
			String name = getTelephony(context).getNetworkOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCountry() {
		// This can be "" when the default locale has no country part.
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			// Without telephony permission this throws a SecurityException, which the catch turns
			// into "".
			String imei = getTelephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimSerial(Context context) {
		try {
			String serial = getTelephony(context).getSimSerialNumber();
			return serial == null ? "" : serial;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			// Uses the application context so that the Wi-Fi service is not bound to a short-lived
			// context.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** IMEI, or the Android id where the IMEI can't be read. */
	public static String getDeviceId(Context context) {
		String id = getImei(context);
		// If the IMEI is empty, for example on a device without telephony or without permission,
		// it falls back to the Android id. Both can still be "".
		return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
	}

	/** Stable per-device key handed to the native packer of the banner request. */
	public static String getDeviceKey(Context context) {
		return getDeviceId(context);
	}

	/** The first "Hardware"/"Processor" line of /proc/cpuinfo, else the ABI. */
	public static String getCpuInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines starting with "model name" are also accepted, so the result is the first
				// line matching any of the three prefixes.
				if (line.startsWith("Hardware") || line.startsWith("Processor") || line.startsWith("model name")) {
					// Keeps the text after the first colon. A line without a colon has indexOf -1,
					// so the whole line is returned trimmed.
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (Exception e) {
			// falls through
		} finally {
			// Runs on both the early return and the fallback path, so the file is always closed.
			DianJinAgent.closeQuietly(reader);
		}
		// Reached when the file cannot be read or no line matches.
		return Build.CPU_ABI;
	}

	/** Memory the VM may use, in bytes. */
	public static String getMemoryInfo() {
		return String.valueOf(Runtime.getRuntime().maxMemory());
	}

	/** "available/total" bytes of the data partition. */
	public static String getStorageInfo() {
		try {
			StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
			// For example, 2048 bytes free on a 8192-byte partition gives "2048/8192".
			return fs.getAvailableBytes() + "/" + fs.getTotalBytes();
		} catch (Exception e) {
			return "";
		}
	}
}
