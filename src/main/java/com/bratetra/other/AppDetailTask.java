/*
 * Fetches one app's detail by app id and adv id. The request comes from RequestFactory, and the
 * reply is unwrapped from AppDetailResponse to its AppBean for the listener.
 */
package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

/**
 * Fetches the detail of one app (act 2021).
 */
public class AppDetailTask extends BaseTask<AppBean> {
	private int appId;
	private int advId;

	public AppDetailTask(int appId, int advId, WebServiceListener<AppBean> listener) {
		super(listener);
		this.appId = appId;
		this.advId = advId;
	}

	@Override
	public Object runInBackground(Object... params) {
		return RequestFactory.newAppDetailRequest(appId, advId);
	}

	@Override
	protected void handleResponse(int code, BaseResponse response) {
		// A null reply reaches the listener as a null bean with the same code.
		getListener().onResponse(code, response == null ? null : ((AppDetailResponse) response).getResponse());
	}
}
