/*
 * Parses a session response into the shared AppConfig singleton. A non-empty "sessionid" stores
 * its bytes, the token and the shop flag; otherwise only the public key is stored. Malformed JSON
 * is printed and leaves AppConfig unchanged.
 */
package com.bratetra.other;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionResponseHandler extends BaseResponse {

	@Override
	void parseBody(String responseBody) {
		
		// the body carries the session id and token, so its content is not logged
		Logger.info(SessionResponseHandler.class.getSimpleName(), "response data received");

		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			String sessionIdString = json.optString("sessionid");
			if(!TextUtils.isEmpty(sessionIdString)) {
				Logger.debug("sessionIdString", "sessionIdString received");
				AppConfig.getInstance().sessionId = json.optString("sessionid").getBytes();
				AppConfig.getInstance().token = json.optString("token");
				// Only the value 1 enables the shop; a missing key reads as 0.
				AppConfig.getInstance().showShop = json.optInt("is_show_shop") == 1;
			}else{
				AppConfig.getInstance().publicKey = json.optString("publickey");
				Logger.debug("sessionIdString", "publickey="+AppConfig.getInstance().publicKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
