package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

/**
 * A background request whose response is handed to handleResponse on the creating thread.
 */
public abstract class BaseTask<T> extends BackgroundTask {
	private WebServiceListener<T> listener;

	public BaseTask(WebServiceListener<T> listener) {
		this.listener = listener;
	}

	public WebServiceListener<T> getListener() {
		return listener;
	}

	/**
	 * code is -1 whenever response is null.
	 */
	protected abstract void handleResponse(int code, BaseResponse response);

	@Override
	public void onComplete(Object result, String taskId) {
		BaseResponse response = (BaseResponse) result;
		// A null result is passed on as code -1 with a null response, so handlers must check for
		// null.
		handleResponse(response == null ? -1 : response.getErrorCode(), response);
	}
}
