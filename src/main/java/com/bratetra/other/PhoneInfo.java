/*
 * Builds a PhoneInfo from the telephony service, setting networkType to "GSM" on GSM phones; all
 * other fields keep their defaults, and any exception leaves every default in place.
 */
package com.bratetra.other;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneInfo {

	public String networkType = "";
	public int signalLevel = 0;
	public int simState = 0;

	public static PhoneInfo fromContext(Context context) {

		PhoneInfo info = new PhoneInfo();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				info.networkType = "GSM";
			} else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

			}
			
		} catch (Exception e) {
		}

		return info;
	}

}
