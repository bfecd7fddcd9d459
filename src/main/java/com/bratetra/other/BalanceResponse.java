/*
 * Reads the float balance out of a JSON response body.
 */
package com.bratetra.other;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceResponse extends BaseResponse {
	private float balance;

	public float getBalance() {
		return balance;
	}

	@Override
	void parseBody(String body) {
		try {
			JSONObject object = new JSONObject(body);
			balance = (float) object.getDouble("balance");
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure keeps any nonzero error code already set and otherwise marks the
			// response with -1.
			if (0 == getErrorCode()) {
				setErrorCode(-1);
			}
		}
	}

}
