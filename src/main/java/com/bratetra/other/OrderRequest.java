/*
 * Adds order_no and type to the request's JSON parameters. Set both before the params are built:
 * an unset type is sent as 0, and an unset orderNo leaves its key out, because JSONObject.put
 * removes a key when given null.
 */
package com.bratetra.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest extends BaseHttpRequest {
	private String orderNo;
	private int type;

	public OrderRequest(Context context) {
		super(context);
	}

	@Override
	protected void addParams(JSONObject params) throws JSONException {
		params.put("order_no", orderNo);
		params.put("type", type);
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setType(int type) {
		this.type = type;
	}
}
