/*
 * Builds an exchange request for the amount given at construction and, when the reply arrives,
 * passes the response code and the reply's action value to the listener.
 */
package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

public class AmountRequestTask extends BaseTask<Integer> {
	private float amount;

	public AmountRequestTask(float amount, WebServiceListener<Integer> listener) {
		super(listener);
		this.amount = amount;
	}

	@Override
	protected void handleResponse(int code, BaseResponse response) {
		getListener().onResponse(code, ((ActionResponse)response).getAction());
	}

	@Override
	public Object runInBackground(Object... params) {
		return RequestFactory.newExchangeRequest(amount);
	}
}
