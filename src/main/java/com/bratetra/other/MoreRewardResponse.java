package com.bratetra.other;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the more-rewards request: the rewards under "data", null when absent.
 */
public class MoreRewardResponse extends BaseResponse {
	private MoreRewardBean data;

	public MoreRewardBean getData() {
		return data;
	}

	@Override
	void parseBody(String body) {
		// Malformed JSON is only printed, and data keeps its old value, null on a fresh response.
		try {
			data = MoreRewardBean.parse(new JSONObject(body).optJSONObject("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
