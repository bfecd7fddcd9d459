package com.bratetra.other;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回数据的基类。The reply is one UTF-8 JSON object: its "code" becomes the error code,
 * then the whole object string goes to parseBody (also when the code is not 0).
 */
public class BaseResponse {
	/**
	 * Stays -1 until parseResponse has read a "code".
	 */
	private int errorCode = -1;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void parseResponse(byte[] data) throws IOException {
		String body = new String(data, "UTF-8");
		try {
			// A body without an integer "code" becomes an IOException, so parseBody is never
			// reached for it.
			errorCode = new JSONObject(body).getInt("code");
		} catch (JSONException e) {
			throw new IOException("bad response: " + e.getMessage());
		}
		parseBody(body);
	}

	void parseBody(String body) {
	}
}
