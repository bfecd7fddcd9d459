/*
 * Adds an app_list array to the base request's parameters, holding the package names of installed
 * apps that are not flagged as system apps.
 */
package com.bratetra.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppListRequest extends BaseHttpRequest {
	private Context context;

	public InstalledAppListRequest(Context cachedContext) {
		super(cachedContext);
		this.context = cachedContext;
	}

	@Override
	protected void addParams(JSONObject params) throws JSONException {
		// The base parameters are put in first, and app_list is added alongside them.
		super.addParams(params);
		params.put("app_list", new JSONArray(getInstalledUserApps(context)));
	}

	private ArrayList<String> getInstalledUserApps(Context context) {
		ArrayList<String> result = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packInfos = pm.getInstalledPackages(0);
		for (PackageInfo info : packInfos) {
			// Only packages whose application flags lack FLAG_SYSTEM are listed.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				result.add(info.packageName);
			}
		}
		return result;
	}
}
