/*
 * Parses the response body as JSON into an AppBean after the base class's own parsing. A JSON
 * error is printed, and getResponse then returns whatever the field held, null at first.
 */
package com.bratetra.other;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailResponse extends BaseResponse {
    private AppBean bean;

    @Override
    void parseBody(String body) {
        super.parseBody(body);

        try {
            this.bean = AppBean.parseResponseData(new JSONObject(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public AppBean getResponse() {
        return this.bean;
    }
}
