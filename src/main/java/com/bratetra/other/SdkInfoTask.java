package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

public class SdkInfoTask extends BaseTask<Integer>{
	
	public SdkInfoTask( WebServiceListener<Integer> listener) {
		super( listener);
	}

	@Override
	public Object runInBackground(Object... params) {
		return RequestFactory.newTaskRequest();
	}

	@Override
	protected void handleResponse(int resultCode, BaseResponse response) {
		getListener().onResponse(resultCode, 0);
	}

}
