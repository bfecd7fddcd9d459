/*
 * Runs an activation call as a background task: it builds the request from RequestFactory and
 * passes only the result code, with 0 as data, to the listener.
 */
package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

public class ActivationTask extends BaseTask<Integer>{
	
	public ActivationTask( WebServiceListener<Integer> listener) {
		super( listener);
	}

	@Override
	public Object runInBackground(Object... params) {
		return RequestFactory.newActivationRequest();
	}

	@Override
	protected void handleResponse(int resultCode, BaseResponse response) {
		getListener().onResponse(resultCode, 0);
	}

}
