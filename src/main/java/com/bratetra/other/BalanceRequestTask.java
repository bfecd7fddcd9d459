/*
 * Builds a balance request with no arguments and, when the reply arrives, logs the response code
 * and passes it with the reply's balance to the listener.
 */
package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

public class BalanceRequestTask extends BaseTask<Float> {

	public BalanceRequestTask(WebServiceListener<Float> listener) {
		super(listener);
	}

	@Override
	public Object runInBackground(Object... params) {
		return RequestFactory.newBalanceRequest();
	}

	@Override
	protected void handleResponse(int code, BaseResponse response) {
		Logger.info("BalanceRequestTask", "responseCode:"+code);
		getListener().onResponse(code, ((BalanceResponse)response).getBalance());
	}
}
