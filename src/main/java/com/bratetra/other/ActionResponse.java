package com.bratetra.other;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of act 2006 (consume): the action code the server took.
 */
public class ActionResponse extends BaseResponse {
	private int action;

	public int getAction() {
		return action;
	}

	@Override
	void parseBody(String body) {
		try {
			// A missing "action" gives 0; invalid JSON leaves the previous value.
			action = new JSONObject(body).optInt("action");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
