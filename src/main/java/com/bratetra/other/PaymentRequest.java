/*
 * Sends an HTTP request whose JSON parameters are an order serial, an action code and the amount.
 * amount stays 0 unless setAmount is called before the parameters are built.
 */
package com.bratetra.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest extends BaseHttpRequest {

	private float amount;
	
	public PaymentRequest(Context context) {
		super(context);
	}

	@Override
	protected void addParams(JSONObject params) throws JSONException {
		 params.put("order_serial", "123");
		 params.put("action", 10000);
		 params.put("amount", this.amount);
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

}
