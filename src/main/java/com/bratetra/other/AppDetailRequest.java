/*
 * Builds an app-detail request by adding the app and advertisement ids, set through the setters
 * and 0 if never set, to the base request's JSON parameters, then logging them.
 */
package com.bratetra.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailRequest extends BaseHttpRequest {
	private int appId;
	private int advId;
	private String tag = "AppDetailRequest";

	public AppDetailRequest(Context context) {
		super(context);
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAdvId(int advId) {
		this.advId = advId;
	}

	@Override
	protected void addParams(JSONObject params) throws JSONException {
		// Base parameters go in first, so these two keys overwrite any same-named keys the base
		// adds.
		super.addParams(params);
		params.put("app_id", appId);
		params.put("adv_id", advId);
		Logger.debug(tag, params.toString());
	}

}
