package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

/**
 * First step of the install reward (act 2003); the listener reads the code.
 */
public class SignRequestTask extends BaseTask<Integer> {

	public SignRequestTask(WebServiceListener<Integer> listener) {
		super(listener);
	}

	@Override
	public Object runInBackground(Object... params) {
		return RequestFactory.newSignRequest();
	}

	@Override
	protected void handleResponse(int resultCode, BaseResponse response) {
		// The listener always gets 0 as data; only resultCode carries the outcome.
		getListener().onResponse(resultCode, 0);
	}
}
