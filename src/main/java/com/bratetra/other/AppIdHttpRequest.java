/*
 * Request that adds the app id under "app_id" to the common JSON parameters. Call setAppId before
 * the entity is built, or 0 is sent.
 */
package com.bratetra.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIdHttpRequest extends BaseHttpRequest {
    private int appId;

    public AppIdHttpRequest(Context context) {
        super(context);
    }

    @Override
    protected void addParams(JSONObject parameters) throws JSONException {
        parameters.put("app_id", this.appId);
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
