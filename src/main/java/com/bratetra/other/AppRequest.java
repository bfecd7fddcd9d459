/*
 * Builds a request whose JSON body carries app_id and action. action is always 1, and app_id is 0
 * until setAppId is called.
 */
package com.bratetra.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRequest extends BaseHttpRequest {
	private int appId;
	private int action = 1;
	
	public AppRequest(Context context) {
		super( context);
	}

	@Override
	protected void addParams(JSONObject params)	throws JSONException {
		params.put("app_id", appId);
		params.put("action", action);
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}	
}
